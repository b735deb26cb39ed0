// Small working replacement of an absent outside library (sps.util), written from its callers.
package sps.util;

import java.io.IOException;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;

/**
 * Throw-away loader for a jar just built: classes in the jar are defined here first (child-first),
 * so an older copy on the class path does not win; everything else comes from the parent.
 */
public class TempClassLoader extends ClassLoader {

    private final String jarFile;

    public TempClassLoader(String jarFile) {
        super(TempClassLoader.class.getClassLoader());
        this.jarFile = jarFile;
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c != null)
                return c;
            byte[] b = readClass(name);
            if (b == null)
                throw new ClassNotFoundException(name + " not in " + jarFile);
            return defineClass(name, b, 0, b.length);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class<?> c;
        try {
            c = name.startsWith("java.") ? getParent().loadClass(name) : findClass(name);
        } catch (ClassNotFoundException e) {
            c = getParent().loadClass(name);
        }
        if (resolve)
            resolveClass(c);
        return c;
    }

    private byte[] readClass(String name) throws ClassNotFoundException {
        try {
            JarFile jar = new JarFile(jarFile);
            try {
                ZipEntry e = jar.getEntry(name.replace('.', '/') + ".class");
                if (e == null)
                    return null;
                return IOUtils.toByteArray(jar.getInputStream(e)); // closed with the jar
            } finally {
                jar.close();
            }
        } catch (IOException e) {
            throw new ClassNotFoundException(name + " (cannot read " + jarFile + ")", e);
        }
    }
}
