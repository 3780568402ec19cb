/*
 * Collects an identifier and an optional namespace in chainable setters, callable in any order.
 * build then chooses the one-argument ServiceName constructor when no namespace was set, or the
 * two-argument form with the namespace first. An identifier that was never set is passed as null.
 */
package continuity.ipc;

import com.xiaomi.continuity.ServiceName;

/**
 * Builds a ServiceName from an identifier (the service's name) and an optional namespace (its
 * package), e.g. identifier "LyraAccountApService" in namespace "com.xiaomi.bluetooth".
 */
public class ServiceNameBuilder {
    private String identifier;
    private String namespace;

    public ServiceNameBuilder setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public ServiceNameBuilder setNamespace(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public ServiceName build() {
        return namespace == null ? new ServiceName(identifier) : new ServiceName(namespace, identifier);
    }
}
