package sps.xd.docdesign.importer.sip;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class has to do with incompatible user types. 
 * 
 *
 */
public class TypeUser {
    private String fieldName;
    private Map<String, ArrayList<String>> types = new LinkedHashMap<String, ArrayList<String>>();
    private String landMarkIdentifier; 
    
    TypeUser()
    {
        this(null,null);   
    }
    
    TypeUser(String fieldName, String landMarkIdentifier)
    {
        this.fieldName = fieldName;
        this.landMarkIdentifier = landMarkIdentifier;   
    }
    
    /**
     * Types keep the order they were first seen in, and users are appended with duplicates kept.
     */
    public void setType(String type, String user)
    {
        user = formatUser(user);
        if( !types.containsKey(type))
            types.put(type, new ArrayList<String>());
        ArrayList<String> users = types.get(type);
        if( users == null)
        {
            types.put(type, new ArrayList<String>());
            users = types.get(type);
        }
        users.add(user);
    }
    
    /**
     * Reduces a path to its bare file name, so "C:\dir\a.xtl" becomes "a". A backslash takes
     * precedence over a slash. Null becomes "". The string is kept whole if it has no separator or
     * no dot after the last separator.
     */
    private String formatUser(String user)
    {
        if( user == null)
            return "";
        
        int backslash = user.lastIndexOf('\\');
        if( backslash == -1)
            backslash = user.lastIndexOf('/');
        int extension = user.lastIndexOf('.');
        
        if( backslash != -1 && extension > backslash)
            user = user.substring(backslash+1, extension);
        
        return user;
    }
    
    public int getTypeSize()
    {
        return types.keySet().size();
    }

    public List<String> getArrayUsers(String type) {
        return types.get(type);
    }
       
    /**
     * Returns the first type recorded, or "" when none has been set.
     */
    public String getType()
    {
        if( types.size() > 0 ){
            String type;
            for(  Iterator<Map.Entry<String, ArrayList<String>>> iter = types.entrySet().iterator();
                    iter.hasNext();)
            {
                Map.Entry<String, ArrayList<String>> entry = iter.next();
                type = entry.getKey();
                return type;
            }
        }
        return "";
    }
    
    public String printError()
    {
        // Only a field seen with more than one type is reported. A single type means every user
        // agreed.
        if( getTypeSize() > 1 )
        {
            return this.toString();
        }
        return "";
    }
    
    public String toString()
    {
        String type;
        StringBuilder builder = new StringBuilder();
        Formatter f = new Formatter(builder, Locale.US);
        
        // The prefix is 4 + 1 + 26 = 31 columns. The first type follows after 5 more spaces, at
        // column 36, and later types are padded by 36 spaces to line up under it. Longer
        // identifiers or names break the alignment.
        f.format("%4s-%-26s", landMarkIdentifier, fieldName);
        
        int typeCount = 0;
        // Loop through all of the key-value pairs
        for( Iterator<Map.Entry<String, ArrayList<String>>> iter = types.entrySet().iterator(); 
                            iter.hasNext();)
        {
            Map.Entry<String, ArrayList<String>> entry = iter.next();
            type = entry.getKey();
            // The first type follows the field name on the same line,
            // later types are indented to line up under it
            if( typeCount != 0)
                f.format("%36s", "");
            else
                f.format("%5s", "");
            f.format("%-5s", type);
            typeCount++;
            int usersCount = 0;
            for(String user : entry.getValue())
            {
                if( usersCount == 0 ){ // new type with users associated
                    f.format("%-30s%4s", user, Util.LINE_SEPARATOR);
                }else
                {
                    // The 41 columns are 36 before a type plus its 5-wide column, so extra users
                    // line up under the first user.
                    f.format("%41s%-30s%4s", "",user, Util.LINE_SEPARATOR);
                }
                usersCount++;
            }
        }
        return f.toString();
    }
}
