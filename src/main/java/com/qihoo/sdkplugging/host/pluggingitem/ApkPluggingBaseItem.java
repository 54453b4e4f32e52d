/*
 * Tracks one plugin's id, version and APK path, and keeps a process-wide cache of DexClassLoader
 * objects, one static slot per plugin id from 1 to 30. createDexClassLoader checks its arguments,
 * picks the slot for mPluginId and stores whatever createDexLoader returns there, so every
 * instance with the same id shares that loader. getDexLoader only reads the slot back.
 * setPluggingBaseInfo must run before a loader is created, since the loader is built from mApkPath
 * and the slot is chosen by mPluginId. clearDexLoader and clearAllDexLoader empty slots, so the
 * next create call builds a fresh loader.
 */
package com.qihoo.sdkplugging.host.pluggingitem;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import dalvik.system.DexClassLoader;

/**
 * Holds per-instance plugin data, while the loaders below are static and keyed only by id, not by
 * instance or path.
 */
public class ApkPluggingBaseItem {
	private static final String TAG = "ApkPluggingBaseItem";
	/**
	 * Defaults to 0, which is outside 1 to 30, so until an id is set both getDexLoader and
	 * createDexClassLoader return null.
	 */
	protected Integer mPluginId = 0;
	protected Integer mPluginVersion = 0;
	/**
	 * Empty until set; it is the dex path handed to every DexClassLoader this item creates.
	 */
	protected String mApkPath = "";

	/**
	 * Only stores values and neither creates nor clears the loader cached for the id. An item
	 * moved to a new path under an existing id keeps getting the old loader until the slot is
	 * cleared or createDexClassLoader replaces it.
	 */
	public void setPluggingBaseInfo(int pluginId, int pluginVersion, String path) {
		mPluginId = pluginId;
		mPluginVersion = pluginVersion;
		mApkPath = path;
	}
	
	/**
	 * Affects only loaders created after this call; a loader already cached for the id keeps the
	 * path it was built with.
	 */
	public void setPluggingPath(String path) {
		mApkPath = path;
	}
	
	public int getPluggingId() {
		return mPluginId;
	}
	
	public int getPluggingVersion() {
		return mPluginVersion;
	}
	
	/**
	 * Decimal text of the version number; for example, 12 becomes "12".
	 */
	public String getPluggingVersionName() {
		return String.valueOf(mPluginVersion);
	}

	public String getPluggingPath() {
		return mApkPath;
	}
	
	/**
	 * Thirty static slots, one per plugin id. Because they are static, they outlive any item and
	 * are shared by every item with the matching id.
	 */
	private static DexClassLoader sPluginDexLoader_1 = null;
	private static DexClassLoader sPluginDexLoader_2 = null;
	private static DexClassLoader sPluginDexLoader_3 = null;
	private static DexClassLoader sPluginDexLoader_4 = null;
	private static DexClassLoader sPluginDexLoader_5 = null;
	private static DexClassLoader sPluginDexLoader_6 = null;
	private static DexClassLoader sPluginDexLoader_7 = null;
	private static DexClassLoader sPluginDexLoader_8 = null;
	private static DexClassLoader sPluginDexLoader_9 = null;
	private static DexClassLoader sPluginDexLoader_10 = null;
	private static DexClassLoader sPluginDexLoader_11 = null;
	private static DexClassLoader sPluginDexLoader_12 = null;
	private static DexClassLoader sPluginDexLoader_13 = null;
	private static DexClassLoader sPluginDexLoader_14 = null;
	private static DexClassLoader sPluginDexLoader_15 = null;
	private static DexClassLoader sPluginDexLoader_16 = null;
	private static DexClassLoader sPluginDexLoader_17 = null;
	private static DexClassLoader sPluginDexLoader_18 = null;
	private static DexClassLoader sPluginDexLoader_19 = null;
	private static DexClassLoader sPluginDexLoader_20 = null;
	private static DexClassLoader sPluginDexLoader_21 = null;
	private static DexClassLoader sPluginDexLoader_22 = null;
	private static DexClassLoader sPluginDexLoader_23 = null;
	private static DexClassLoader sPluginDexLoader_24 = null;
	private static DexClassLoader sPluginDexLoader_25 = null;
	private static DexClassLoader sPluginDexLoader_26 = null;
	private static DexClassLoader sPluginDexLoader_27 = null;
	private static DexClassLoader sPluginDexLoader_28 = null;
	private static DexClassLoader sPluginDexLoader_29 = null;
	private static DexClassLoader sPluginDexLoader_30 = null;

	/**
	 * Returns the cached loader for this item's id without creating one. It is null before
	 * createDexClassLoader succeeds and after the slot is cleared.
	 */
	public DexClassLoader getDexLoader() {
	  
		// Ids below 1 or above 31 stop here; an id of 31 passes this check and then gets null from
		// the default case.
		if (mPluginId < 1 || mPluginId > 31) {
			return null;
		}

		switch (mPluginId) {
		case 1: return sPluginDexLoader_1;
		case 2: return sPluginDexLoader_2;
		case 3: return sPluginDexLoader_3;
		case 4: return sPluginDexLoader_4;
		case 5: return sPluginDexLoader_5;
		case 6: return sPluginDexLoader_6;
		case 7: return sPluginDexLoader_7;
		case 8: return sPluginDexLoader_8;
		case 9: return sPluginDexLoader_9;
		case 10: return sPluginDexLoader_10;
		case 11: return sPluginDexLoader_11;
		case 12: return sPluginDexLoader_12;
		case 13: return sPluginDexLoader_13;
		case 14: return sPluginDexLoader_14;
		case 15: return sPluginDexLoader_15;
		case 16: return sPluginDexLoader_16;
		case 17: return sPluginDexLoader_17;
		case 18: return sPluginDexLoader_18;
		case 19: return sPluginDexLoader_19;
		case 20: return sPluginDexLoader_20;
		case 21: return sPluginDexLoader_21;
		case 22: return sPluginDexLoader_22;
		case 23: return sPluginDexLoader_23;
		case 24: return sPluginDexLoader_24;
		case 25: return sPluginDexLoader_25;
		case 26: return sPluginDexLoader_26;
		case 27: return sPluginDexLoader_27;
		case 28: return sPluginDexLoader_28;
		case 29: return sPluginDexLoader_29;
		case 30: return sPluginDexLoader_30;
		default: return null;
		}
	}
	
	/**
	 * Walks ids 1 through 30, because i < 31 stops before 31, and resets every slot.
	 */
	public static void clearAllDexLoader() {
		for (int i = 1; i < 31; ++i) {
			clearDexLoader(i);
		}
	}
	
	/**
	 * Ids outside 1 to 30 match no case and change nothing. Clearing only drops this cache's
	 * reference; anyone still holding the loader can keep using it.
	 */
	public static void clearDexLoader(int pluginId) {
		switch (pluginId) {
		case 1: sPluginDexLoader_1 = null; break;
		case 2: sPluginDexLoader_2 = null; break;
		case 3: sPluginDexLoader_3 = null; break;
		case 4: sPluginDexLoader_4 = null; break;
		case 5: sPluginDexLoader_5 = null; break;
		case 6: sPluginDexLoader_6 = null; break;
		case 7: sPluginDexLoader_7 = null; break;
		case 8: sPluginDexLoader_8 = null; break;
		case 9: sPluginDexLoader_9 = null; break;
		case 10: sPluginDexLoader_10 = null; break;
		case 11: sPluginDexLoader_11 = null; break;
		case 12: sPluginDexLoader_12 = null; break;
		case 13: sPluginDexLoader_13 = null; break;
		case 14: sPluginDexLoader_14 = null; break;
		case 15: sPluginDexLoader_15 = null; break;
		case 16: sPluginDexLoader_16 = null; break;
		case 17: sPluginDexLoader_17 = null; break;
		case 18: sPluginDexLoader_18 = null; break;
		case 19: sPluginDexLoader_19 = null; break;
		case 20: sPluginDexLoader_20 = null; break;
		case 21: sPluginDexLoader_21 = null; break;
		case 22: sPluginDexLoader_22 = null; break;
		case 23: sPluginDexLoader_23 = null; break;
		case 24: sPluginDexLoader_24 = null; break;
		case 25: sPluginDexLoader_25 = null; break;
		case 26: sPluginDexLoader_26 = null; break;
		case 27: sPluginDexLoader_27 = null; break;
		case 28: sPluginDexLoader_28 = null; break;
		case 29: sPluginDexLoader_29 = null; break;
		case 30: sPluginDexLoader_30 = null; break;
		default: break;
		}
	}

	/**
	 * Builds or reuses the loader for this item's id, stores it in the matching static slot and
	 * returns it. A null result means invalid input, an id with no slot, or a failed build.
	 */
	protected DexClassLoader createDexClassLoader(String dexOutputPath,
			String libPath, ClassLoader parent) {
		
		if (mPluginId < 1 || mPluginId > 31) {
			return null;
		}

	    // A null or empty output directory is refused; libPath is not checked and is passed
	    // through as given, null included.
	    if (dexOutputPath == null || dexOutputPath.length() <= 0) {
		    return null;
		}

		// A parent loader is required here, and no default is substituted for a missing one.
		if (parent == null) {
			return null;
		}


		switch (mPluginId) {
		case 1:
			// Passing the slot's current value lets createDexLoader reuse it. Assigning the result
			// back means a failed build sets the slot to null and drops any loader it held.
			// Example: for id 3 at version 500 or later, the first call creates a loader and the
			// second returns that same object, even if dexOutputPath or parent differ.
			sPluginDexLoader_1 = createDexLoader(sPluginDexLoader_1,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_1;
		case 2:
			sPluginDexLoader_2 = createDexLoader(sPluginDexLoader_2,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_2;
		case 3:
			sPluginDexLoader_3 = createDexLoader(sPluginDexLoader_3,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_3;
		case 4:
			sPluginDexLoader_4 = createDexLoader(sPluginDexLoader_4,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_4;
		case 5:
			sPluginDexLoader_5 = createDexLoader(sPluginDexLoader_5,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_5;
		case 6:
			sPluginDexLoader_6 = createDexLoader(sPluginDexLoader_6,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_6;
		case 7:
			sPluginDexLoader_7 = createDexLoader(sPluginDexLoader_7,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_7;
		case 8:
			sPluginDexLoader_8 = createDexLoader(sPluginDexLoader_8,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_8;
		case 9:
			sPluginDexLoader_9 = createDexLoader(sPluginDexLoader_9,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_9;
		case 10:
			sPluginDexLoader_10 = createDexLoader(sPluginDexLoader_10,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_10;
		case 11:
			sPluginDexLoader_11 = createDexLoader(sPluginDexLoader_11,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_11;
		case 12:
			sPluginDexLoader_12 = createDexLoader(sPluginDexLoader_12,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_12;
		case 13:
			sPluginDexLoader_13 = createDexLoader(sPluginDexLoader_13,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_13;
		case 14:
			sPluginDexLoader_14 = createDexLoader(sPluginDexLoader_14,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_14;
		case 15:
			sPluginDexLoader_15 = createDexLoader(sPluginDexLoader_15,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_15;
		case 16:
			sPluginDexLoader_16 = createDexLoader(sPluginDexLoader_16,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_16;
		case 17:
			sPluginDexLoader_17 = createDexLoader(sPluginDexLoader_17,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_17;
		case 18:
			sPluginDexLoader_18 = createDexLoader(sPluginDexLoader_18,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_18;
		case 19:
			sPluginDexLoader_19 = createDexLoader(sPluginDexLoader_19,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_19;
		case 20:
			sPluginDexLoader_20 = createDexLoader(sPluginDexLoader_20,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_20;
		case 21:
			sPluginDexLoader_21 = createDexLoader(sPluginDexLoader_21,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_21;
		case 22:
			sPluginDexLoader_22 = createDexLoader(sPluginDexLoader_22,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_22;
		case 23:
			sPluginDexLoader_23 = createDexLoader(sPluginDexLoader_23,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_23;
		case 24:
			sPluginDexLoader_24 = createDexLoader(sPluginDexLoader_24,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_24;
		case 25:
			sPluginDexLoader_25 = createDexLoader(sPluginDexLoader_25,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_25;
		case 26:
			sPluginDexLoader_26 = createDexLoader(sPluginDexLoader_26,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_26;
		case 27:
			sPluginDexLoader_27 = createDexLoader(sPluginDexLoader_27,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_27;
		case 28:
			sPluginDexLoader_28 = createDexLoader(sPluginDexLoader_28,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_28;
		case 29:
			sPluginDexLoader_29 = createDexLoader(sPluginDexLoader_29,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_29;
		case 30:
			sPluginDexLoader_30 = createDexLoader(sPluginDexLoader_30,
					dexOutputPath, libPath, parent);
			return sPluginDexLoader_30;
		default:
			return null;
		}
	}

	/**
	 * Takes the slot's current loader and returns either that loader or a new DexClassLoader over
	 * mApkPath. It never writes a slot itself and leaves storing the result to the caller.
	 */
	private DexClassLoader createDexLoader(DexClassLoader dexLoader, String dexOutputPath, String libPath,
                                           ClassLoader parent) {

		DexClassLoader result = dexLoader;

		try {
			// From version 500 on an existing loader is reused; below that a new one is always created
			if (DisplayUtil.getVersionCode() >= 500) {
				if (result == null) {
					result = new DexClassLoader(mApkPath, dexOutputPath, libPath, parent);
				}
			} else {
				// On this branch the previous loader is replaced on every call. A caller still
				// holding the old one then uses a different loader from the one getDexLoader now
				// returns.
				result = new DexClassLoader(mApkPath, dexOutputPath, libPath, parent);
			}

		} catch (Exception e) {
			Logger.e(TAG, "createDexLoader 错误了，没得玩儿了！" + e.toString());
			result = null;
		}

		return result;
	}
}
