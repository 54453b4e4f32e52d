package com.fentenix.stats.data;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.fentenix.common.DeviceInfo;
import com.fentenix.common.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * The installed apps' package names, sent once per period: taking the list keeps a copy in the
 * files directory, and while that copy exists there is nothing to send; deleting it (when the period
 * ends) makes the list due again.
 */
public class SoftListCollector {

  private static final SoftListCollector instance = new SoftListCollector();

  public static SoftListCollector getInstance() {
    return instance;
  }

  public void deleteSoftList() {
    File taken = takenFile();
    if (taken != null) {
      taken.delete();
    }
  }

  /** How many entries are due: 0 once the list was taken. */
  public int getSoftCount() {
    return isTaken() ? 0 : installed().size();
  }

  /** The due list, which counts as taken from here on; null when it was taken already. */
  public JSONArray getSoftList() {
    if (isTaken()) {
      return null;
    }
    JSONArray list = new JSONArray();
    for (PackageInfo info : installed()) {
      list.put(info.packageName);
    }
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(takenFile());
      out.write(list.toString().getBytes("UTF-8"));
    } catch (Exception e) {
    } finally {
      StreamUtils.closeQuietly(out);
    }
    return list;
  }

  private boolean isTaken() {
    File taken = takenFile();
    return taken == null || taken.exists();
  }

  private File takenFile() {
    File dir = DeviceInfo.getInstance().getFilesDir();
    return dir == null ? null : new File(dir, "softlist");
  }

  private List<PackageInfo> installed() {
    Context context = DeviceInfo.getInstance().getContext();
    if (context == null) {
      return Collections.emptyList();
    }
    return context.getPackageManager().getInstalledPackages(0);
  }
}
