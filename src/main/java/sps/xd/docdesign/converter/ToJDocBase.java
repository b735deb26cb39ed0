package sps.xd.docdesign.converter;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the converters that turn a file into a JDocument.
 */
public abstract class ToJDocBase {

  /**
   * A java-ish package name from a file path: the drive or UNC share is dropped, and the last
   * three path parts, the file name without its extension, are joined with dots.
   * D:\home\me\Desktop\MySchema.xsd gives me.Desktop.MySchema, and MySchema.xsd gives MySchema.
   */
  public String getJavaPackageName(String name) {
    String path = name.replace('\\', '/');
    if (path.startsWith("//")) {
      // a UNC path: server and share are not part of the name
      path = path.replaceFirst("^//[^/]*/[^/]*", "");
    }
    path = path.replaceFirst("^[A-Za-z]:", "");
    List<String> parts = new ArrayList<String>();
    for (String part : path.split("/")) {
      if (part.length() > 0) {
        parts.add(part);
      }
    }
    if (parts.isEmpty()) {
      return "";
    }
    String last = parts.get(parts.size() - 1);
    int dot = last.lastIndexOf('.');
    if (dot > 0) {
      parts.set(parts.size() - 1, last.substring(0, dot));
    }
    return Joiner.on('.').join(parts.subList(Math.max(0, parts.size() - 3), parts.size()));
  }
}
