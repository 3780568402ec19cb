/* Stand-in for the PubSub analytics SDK's configuration builder. */
package pubsub;

public class PubSubConfigBuilder {
    private String appId;
    private String deviceModel;
    private String projectName;
    private String privateKey;

    public PubSubConfigBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public PubSubConfigBuilder setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public PubSubConfigBuilder setProjectName(String projectName) {
        this.projectName = projectName;
        return this;
    }

    public PubSubConfigBuilder setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    public Config build() {
        return new Config(projectName);
    }

    public static class Config {
        final String projectName;

        Config(String projectName) {
            this.projectName = projectName;
        }
    }
}
