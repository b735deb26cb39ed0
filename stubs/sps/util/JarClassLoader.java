// Small working replacement of an absent outside library (sps.util), written from its callers.
package sps.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

/** Loads classes from a jar; one loader per jar (and per jar version), kept for later calls. */
public class JarClassLoader extends URLClassLoader {

    private static final Map<String, JarClassLoader> loaders = new HashMap<String, JarClassLoader>();

    private JarClassLoader(URL jar) {
        super(new URL[] { jar }, JarClassLoader.class.getClassLoader());
    }

    public static Class<?> getClassFromJar(String jarPath, String className) throws ClassNotFoundException {
        File jar = new File(jarPath).getAbsoluteFile();
        String key = jar.getPath() + "@" + jar.lastModified();
        JarClassLoader loader;
        synchronized (loaders) {
            loader = loaders.get(key);
            if (loader == null) {
                try {
                    loader = new JarClassLoader(jar.toURI().toURL());
                } catch (MalformedURLException e) {
                    throw new ClassNotFoundException(className + " (bad jar path " + jarPath + ")", e);
                }
                loaders.put(key, loader);
            }
        }
        return loader.loadClass(className);
    }
}
