/*
 * Keeps one process-wide list of components, run in the order they were registered. Callers
 * register each component, then call prepare and only afterwards start, and each call makes one
 * pass over the whole list. All three methods lock the same singleton, so a registration cannot
 * interleave with a pass.
 */
package component;

import java.util.ArrayList;
import java.util.List;

/** The analytics' parts that start with it: each is prepared, then all are started. */
public class ComponentManager {
    public interface Component {
        void prepare();

        void start();
    }

    private static final ComponentManager INSTANCE = new ComponentManager();
    private final List<Component> components = new ArrayList<>();

    public static ComponentManager getInstance() {
        return INSTANCE;
    }

    /**
     * Duplicates are not filtered, so a component registered twice is also prepared and started
     * twice.
     */
    public synchronized void register(Component component) {
        components.add(component);
    }

    public synchronized void prepare() {
        for (Component c : components) {
            c.prepare();
        }
    }

    public synchronized void start() {
        for (Component c : components) {
            c.start();
        }
    }
}
