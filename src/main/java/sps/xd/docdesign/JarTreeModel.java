/*
 * Builds a Swing tree listing each .jar in the directory named by the system property
 * sps.xd.userlib, showing the classes that declare public static fields or methods, with those
 * members as leaves. SetTreeModel scans the directory, and getJarFiles adds a node per jar and
 * calls readJar. readJar loads each class through JarClassLoader and fills the current class node
 * via printFields and printMethods. The jarnode and classnode fields carry the node being filled
 * between these methods, so they must be set before the member methods run. Jars and classes that
 * yield no members are removed again.
 */
package sps.xd.docdesign;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import com.google.common.io.Closeables;

import sps.util.JarClassLoader;

public class JarTreeModel extends DefaultTreeModel
{

    /**
     * Null until SetTreeModel points it at this model.
     */
    protected DefaultTreeModel treeModel = null;
    DefaultMutableTreeNode jarnode = null;
    DefaultMutableTreeNode classnode = null;
    DefaultMutableTreeNode variablenode = null;
    DefaultMutableTreeNode methodnode = null;
    private static final String frameName = "Jar List";

    /**
     * The model starts with a null root; this node becomes the root only in SetTreeModel.
     */
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(frameName);

    public JarTreeModel()
    {
        super(null);
    }

    public String getTreeName()
    {
        return frameName;
    }

    public void SetTreeModel()
    {
        // The property must name an existing directory, because getJarFiles uses the result of
        // dir.list() without a null check.
        String path = System.getProperty("sps.xd.userlib");
   
        getJarFiles(path);
        setRoot(root);
        // Assigned after setRoot, so getTreeModel returns null before SetTreeModel runs.
        this.treeModel     = this;
    }
    
    public TreeModel getTreeModel()
    {
    		return this.treeModel;
        	
    }

    /**
     * Considers only regular files whose names end in .jar, ignoring case, so "Forms.JAR" counts.
     * Each jar's node is added before reading so that readJar can attach classes through jarnode,
     * and it is removed when readJar reports nothing.
     */
    public void getJarFiles(String path)
    {
        File dir = new File(path);
        String[] children = dir.list();
        String jarPath = null;

        for (int i = 0; i < children.length; i++)
        {
            File f = new File(dir.getPath(), children[i]);
            if (!f.isDirectory() && f.getName().toLowerCase().endsWith(".jar"))
            {
                // Joins with the file separator, e.g. "lib" and "a.jar" give "lib/a.jar".
                jarPath = path.concat(File.separator) + f.getName();
                jarPath.toLowerCase();
                String httpage = System.getProperty("jforms.dir");
                jarnode = new DefaultMutableTreeNode(f.getName());
                root.add(jarnode);
                if (!readJar(jarPath))
                {
                    root.remove(jarnode);
                }
            }
        }
    }

    public void printConstructors(Class classToCheck)
    {
        Constructor[] constructors = classToCheck.getDeclaredConstructors();

        for (int i = 0; i < constructors.length; i++)
        {
            Constructor ctor = constructors[i];
            Class[] paramTypes = ctor.getParameterTypes();
            String constructorName = ctor.getName();
        }
    }

    /**
     * Adds one node under classnode for each public static method the class itself declares, in
     * the form "int max(int, int);". Inherited methods are not listed, and parameter types use
     * Class.getName. Returns whether any node was added, and a SecurityException counts as no
     * methods.
     */
    public boolean printMethods(Class classToCheck)
    {
        boolean methodcreated = false;
        try
        {

            Method[] methods = classToCheck.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++)
            {
                Method method = methods[i];

                Class returnType = method.getReturnType();
                Class[] parameterTypes = method.getParameterTypes();
                String name = method.getName();

                int mods = method.getModifiers();

                if (Modifier.isPublic(mods) && Modifier.isStatic(mods))
                {
                    StringBuffer methSignature = new StringBuffer();
                    methSignature.append(returnType.getName() + " " + name + "(");
                    for (int j = 0; j < parameterTypes.length; j++)
                    {
                        if (j > 0) methSignature.append(", ");
                        methSignature.append(parameterTypes[j].getName());
                    }
                    methSignature.append(");");
                    methodnode = new DefaultMutableTreeNode(methSignature.toString());
                    classnode.add(methodnode);
                    methodcreated = true;
                }
            }
        }
        catch (SecurityException e)
        {
            // ignore
        }
        return methodcreated;
    }

    /**
     * Like printMethods, for declared public static fields, for example "java.lang.String NAME;";
     * classnode must already be set.
     */
    public boolean printFields(Class classToCheck)
    {
        Field[] fields = classToCheck.getDeclaredFields();
        boolean fieldcreated = false;

        for (int i = 0; i < fields.length; i++)
        {
            Field field = fields[i];
            Class fieldType = field.getType();
            String name = field.getName();

            int mods = field.getModifiers();

            if (Modifier.isPublic(mods) && Modifier.isStatic(mods))
            {
                StringBuffer fieldinfo = new StringBuffer();
                fieldinfo.append(fieldType.getName() + " " + name + ";");
                variablenode = new DefaultMutableTreeNode(fieldinfo.toString());
                classnode.add(variablenode);
                fieldcreated = true;
            }
        }
        return fieldcreated;
    }

    /**
     * Returns true if at least one class in the jar contributed a member. Entry "a/b/C.class"
     * becomes class name "a.b.C". An entry whose ".class" is at index 0 is skipped.
     */
    public boolean readJar(String pathJar)
    {
        JarInputStream jin = null;
        Object myObject = null;
        JarEntry j = null;
        String classname = null;
        String superclass = null;
        String str = null;
        boolean framecreated = false;

        try
        {
            // Open the Jar
            jin = new JarInputStream(new FileInputStream(pathJar));
            // Look for class files in the Jar
            while ((j = jin.getNextJarEntry()) != null)
            {
                boolean methodCreated = false;
                try
                {
                    str = j.toString();
                    int s = str.lastIndexOf(".class");
                    // Class file found
                    if (s > 0)
                    {
                        // Parse the class name
                        classname = str.substring(0, s);
                        classname = classname.replace('/', '.');
                        // Backslash separators become '.' as well.
                        classname = classname.replace('\\', '\u002E');
                        System.out.println("class " + classname + "\n");
                        myObject = null;
                        // Cleared so that the NoClassDefFoundError handler sees null when loading
                        // fails before a new node exists.
                        classnode = null;
                        // Load class from the jar
                        Class cls = JarClassLoader.getClassFromJar(pathJar, classname);

                        // add class into tree
                        classnode = new DefaultMutableTreeNode(classname);
                        jarnode.add(classnode);

                        superclass = cls.getSuperclass() != null ? cls.getSuperclass().getName() : null;

                        // The superclass is printed unless it is Object.
                        if (superclass != null && !cls.getSuperclass().equals(Object.class))
                            System.out.println(" extends " + superclass);
                        // print the fields if exists
                        if (printFields(cls))
                        {
                            framecreated = true;
                            methodCreated = true;
                        }
                        // print methods if exist
                        if (printMethods(cls))
                        {
                            framecreated = true;
                            methodCreated = true;
                        }
                        // A class with no public static member is taken out of the jar node.
                        if (!methodCreated)
                        {
                            jarnode.remove(classnode);
                        }
                    }
                }
                catch (ClassNotFoundException e)
                {
                    System.out.println(e);
                }
                catch (NoClassDefFoundError e)
                {
                    System.out.println(e);
                    // A class can fail later, during reflection, after its node was added, so an
                    // empty node is removed.
                    if (classnode != null && classnode.getChildCount() == 0)
                    {
                        jarnode.remove(classnode);
                    }
                }
            }
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
        finally
        {
            // Closes the jar stream on every path, including after an error.
            Closeables.closeQuietly(jin);
        }
        return framecreated;
    }
}
