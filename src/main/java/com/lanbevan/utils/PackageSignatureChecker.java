/*
 * Checks whether an installed package is signed with an accepted certificate by hashing each
 * signature's bytes with MD5 and comparing the lowercase hex against a list. A caller-supplied
 * list replaces the built-in defaults entirely, and null falls back to DEFAULT_SIGNATURES.
 */
package com.lanbevan.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageSignatureChecker {
    private static String TAG = "AndroidPermissionUtils";
    // Signature MD5s accepted when no list is passed in
    private static final ArrayList DEFAULT_SIGNATURES = new ArrayList();

    static {
        // Entries are lowercased so they match the lowercase digests computed in verifySignature.
        DEFAULT_SIGNATURES.add("3093DC0F7CE2079D807D78A798231E9B".toLowerCase());
        DEFAULT_SIGNATURES.add("CA45263BC938DA16EF1B069C95E61BA2".toLowerCase());
    }

    /**
     * Returns true on the first signature whose digest is in the list; a missing package, absent
     * signatures or no match give false. A supplied list must hold lowercase hex strings, since
     * contains uses exact equality.
     */
    public static boolean verifySignature(String packageName, List signatures) {
        try {
            // 64 = PackageManager.GET_SIGNATURES
            PackageInfo packInfo = ContextHolder.getContext().getPackageManager().getPackageInfo(packageName, 64);
            if (packInfo != null) {
                if (packInfo.signatures != null) {
                    for (int i = 0; i < packInfo.signatures.length; i++) {
                        String md5 = Md5Utils.md5(packInfo.signatures[i].toByteArray()).toLowerCase();
                        if (signatures != null) {
                            if (signatures.contains(md5)) {
                                return true;
                            }
                        } else if (DEFAULT_SIGNATURES.contains(md5)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            if (LogUtils.isDebug()) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
