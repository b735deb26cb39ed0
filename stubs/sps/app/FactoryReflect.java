// Small working replacement of an absent outside library (sps.app), written from its callers.
package sps.app;

public final class FactoryReflect {

    private FactoryReflect() {}

    /** A new instance through the public no-argument constructor; every failure is a NotFoundException. */
    public static Object defaultConstructor(String className) throws NotFoundException {
        try {
            Class<?> c;
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            try {
                c = Class.forName(className, true, cl != null ? cl : FactoryReflect.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                c = Class.forName(className);
            }
            return c.getConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            throw new NotFoundException("Cannot create " + className + ": " + e, e);
        }
    }
}
