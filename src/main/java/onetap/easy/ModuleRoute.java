/*
 * Pairs an id with a module object for registration; the lazyInit flag is true unless setLazyInit
 * changes it.
 */
package onetap.easy;

/**
 * Registers a module under an id, for AppContext.getModule.
 */
public class ModuleRoute {
    private final String id;
    private final Object module;
    private boolean lazyInit = true;

    /**
     * The module object is kept exactly as given.
     */
    public ModuleRoute(String id, Object module) {
        this.id = id;
        this.module = module;
    }

    public String getId() {
        return id;
    }

    public Object getModule() {
        return module;
    }

    public void setLazyInit(boolean lazyInit) {
        this.lazyInit = lazyInit;
    }
}
