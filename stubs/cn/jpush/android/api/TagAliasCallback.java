/*
 * Plain stand-in of JPush's TagAliasCallback (cn.jpush.android.api), written from the app's calls:
 * the answer to JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
