/*
 * Callback that receives changed code text together with its source.
 */
package sps.xd.docdesign.java;

public interface NormJavaCodeListener<K> {
    void notifyCodeChanged(String code, K source);
}
