/*
 * Derives a terminal id by hashing device identifiers, and pins it by storing a JSON record of the
 * MAC, Android ID, IMEI and id in a ".terminal" file. The file lives under a hidden
 * ".fentenix_trans" folder on external storage when it is mounted, otherwise in app-private
 * storage. getTerminalId reads the current identifiers, builds a fresh seed, then reads the file.
 * With no record it writes one and returns the fresh id. A matching record also returns it. A
 * record that differs returns the stored id. An unreadable record is deleted so the next call can
 * write a new one.
 */
package com.fentenix.alpha.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.fentenix.alpha.AppContext2;
import com.fentenix.alpha.log.LogUtils;

public class TerminalId {
  private static final String tag = TerminalId.class.getSimpleName();
	/**
	 * The IMEI is read twice. When both reads agree, the hash input is IMEI + Android ID + MAC.
	 * Otherwise the CPU serial takes the IMEI's place. The joined string goes to HashUtil.hash
	 * with "UTF-8".
	 */
	private static String buildTerminalSeed(Context context) {
		String imei, iimsi;
		imei = DeviceInfo.getImei(context);
		iimsi = DeviceInfo.getImei(context);

		if ((imei != null && imei.equals(iimsi))
				|| (imei == null && iimsi == null)) {
			return HashUtil.hash((DeviceInfo.getImei(context))
					+ DeviceInfo.getAndroidId(context)
					+ DeviceInfo.getMacAddress(context), "UTF-8");
		} else {
			return HashUtil.hash(DeviceInfo.getCpuSerial() + DeviceInfo.getAndroidId(context) + DeviceInfo.getMacAddress(context), "UTF-8");
		}
	}

	/**
	 * Set on the first mismatch, so the event map in getTerminalId is built at most once per
	 * process.
	 */
	private static boolean reported = false;
	/**
	 * 生成terminalId
	 * 
	 * @return 用于交易的TerminalId
	 */
	public static String getTerminalId() {
		String mac;
        String androididstr;
        String imeistr;
        String terminlidstr ;
        mac = DeviceInfo.getMacAddress(AppContext2.getInstance().getContext());
        androididstr = DeviceInfo.getAndroidId(AppContext2.getInstance().getContext());
        imeistr = DeviceInfo.getImei(AppContext2.getInstance().getContext());
        terminlidstr = buildTerminalSeed(AppContext2.getInstance().getContext());
        
        String oldmac="";
        String oldandroididstr = "";
        String oldimeistr = "";
        String oldterminlidstr = "";
        // The mount state is read once and decides both the read and any later write or delete, so
        // they all use the same storage.
        boolean extMounted = DeviceInfo.isExternalStorageMounted();
        String idstr;
        if (extMounted){
        	idstr = readExternalFile(".terminal");
        }else{
        	idstr = readInternalFile(AppContext2.getInstance().getContext(),".terminal");
        }
        // Empty covers both a null result (absent file or read error) and an empty file.
        if (TextUtils.isEmpty(idstr)){
        	JSONObject obj = new JSONObject();
        	try {
				obj.put("mac",mac);
				obj.put("androidid",androididstr);
				obj.put("imei",imeistr);
				obj.put("terminlid",terminlidstr);
				if (extMounted){
					 writeExternalFile(obj.toString(),".terminal");
				}else{
					 writeInternalFile(obj.toString(),AppContext2.getInstance().getContext(),".terminal");
				}
				// If a put throws, control falls through to the parse below. There the empty text
				// fails, and the delete-and-return branch runs.
				return terminlidstr;
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        //解析数据看是否一致
        try{
        	JSONObject obj = new JSONObject(idstr);
			oldmac= obj.getString("mac");
			oldandroididstr= obj.getString("androidid");
			oldimeistr= obj.getString("imei");
			oldterminlidstr= obj.getString("terminlid");
			// All four fields must match exactly. One changed value, e.g. a new MAC after a Wi-Fi
			// change, sends control to the else branch.
			if (oldmac.equals(mac) && oldandroididstr.equals(androididstr) 
					&& oldimeistr.equals(imeistr) && oldterminlidstr.equals(terminlidstr)){
				return terminlidstr;
			}else{
				//有不一致的地方，返回已保存的terminalId
				if (!reported){
					HashMap<String,String> eventMap = new HashMap<String,String>();
			    	eventMap.put("mac",mac);
					eventMap.put("androidid",androididstr);
					eventMap.put("imei",imeistr);
					eventMap.put("terminlid",terminlidstr);
					eventMap.put("old_mac",oldmac);
					eventMap.put("old_androidid",oldandroididstr);
					eventMap.put("old_imei",oldimeistr);
					eventMap.put("old_terminlid",oldterminlidstr);
					reported = true;
				}
				// The stored id wins over the freshly computed one, so the terminal id stays
				// stable while identifiers drift.
				return oldterminlidstr;
			}
        }catch(JSONException e){
        	//如果前面有报错，确保能够再次写入
        	if (extMounted){
        		deleteExternalFile(".terminal");
        	}else{
        		deleteInternalDir(AppContext2.getInstance().getContext(),".terminal");
        	}
        	e.printStackTrace();
        	// Returns the fresh id but writes nothing now. The record is rewritten on a later
        	// call, once the read finds nothing.
        	return terminlidstr;
        }
	}
	
	//--------------------------------文件操作--------------------------------
	 private static void deleteExternalFile(String filename) {
	    	try {
				String status = Environment.getExternalStorageState(); 
				if (status.equals(Environment.MEDIA_MOUNTED)){ 
					File root = Environment.getExternalStorageDirectory();
					
					File filePath = new File(root.getAbsolutePath()+File.separator+".fentenix_trans"+File.separator+filename);
					if (filePath.exists()){
						filePath.delete();
					}
				}
			} catch (Exception e) { 
				LogUtils.logError(tag, e.getLocalizedMessage());
			}
	    }
	 
	    /**
	     * Deletes the private directory that Context.getDir returns for the name. getDir creates
	     * it if needed, and File.delete only removes it when it is empty.
	     */
	    private static void deleteInternalDir(Context context,String rootdir) {
	    	try {				
				File dirfile = context.getDir(rootdir, Context.MODE_PRIVATE);
				if(dirfile != null && dirfile.exists()) dirfile.delete();			
			} catch (Exception e) { 
				LogUtils.logError(tag, e.getLocalizedMessage());
			}
	    }
	    
	    /**
	     * Creates the folder and file if needed, then overwrites the file with the message's bytes
	     * in the platform default charset. Nothing is written when storage is unmounted.
	     */
	    private static void writeExternalFile(String message,String filename) {
	    	String status = Environment.getExternalStorageState(); 
			if (status.equals(Environment.MEDIA_MOUNTED)){ 
				try { 
					File root = Environment.getExternalStorageDirectory();
					File path = new File(root.getAbsolutePath()+File.separator+".fentenix_trans");
					
					File filePath = new File(root.getAbsolutePath()+File.separator+".fentenix_trans"+File.separator+filename);
					if( !path.exists()) {
						path.mkdir();
						filePath.createNewFile();
					} else {
						if( !filePath.exists()) filePath.createNewFile();
					}
					FileOutputStream stream = new FileOutputStream(filePath);
					stream.write(message.getBytes());
					stream.close();

				} catch (Exception e) { 
					LogUtils.logError(tag, e.getLocalizedMessage());
				}
			}
	    }
	    
	    
	    /**
	     * Replaces the file's contents in app-private storage. Failures are logged and swallowed.
	     */
	    private static void writeInternalFile(String strings,Context context,String filename) {	
			try {
				FileOutputStream stream = context.openFileOutput(filename,
						Context.MODE_PRIVATE);
				stream.write(strings.getBytes());
				stream.close();
			} catch (Exception e) { 
				LogUtils.logError(tag, e.getLocalizedMessage());
			}
		}
		
		/**
		 * Copies the file's bytes in chunks sized by available(), or 1024 when it reports 0, and
		 * decodes them with the default charset. Any exception, including an absent file, gives
		 * null.
		 */
		private static String readInternalFile(Context context,String filename) {
			try {
				FileInputStream in = context.openFileInput(filename);
				if( in == null) {
					return null;
				}
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				byte[] b = new byte[in.available() == 0 ? 1024 : in.available()];
				int i = 0;
				while ((i = in.read(b)) != -1) {
					bo.write(b, 0, i);
				}
				bo.close();
				in.close();
				return bo.toString();

			} catch (Exception e) {
				LogUtils.logError(tag, e.getLocalizedMessage());
				return null;
			}
		}
		
		/**
		 * Joins the non-blank lines without separators, which suits the single-line JSON record.
		 * Unmounted storage, an absent file or an error gives null.
		 */
		private static String readExternalFile(String filename) {
			String status = Environment.getExternalStorageState();
			 
			if (status.equals(Environment.MEDIA_MOUNTED)){ 
				try {
					File root = Environment.getExternalStorageDirectory();
					File filePath = new File(root.getAbsolutePath()+File.separator+".fentenix_trans"+File.separator+filename);
					if (!filePath.exists()) return null;
					FileInputStream fis = new FileInputStream(filePath);
					
					String sb="";  
					InputStreamReader isr = new InputStreamReader(fis);
					BufferedReader br = new BufferedReader(isr);   
					String line = "";  
					while ((line = br.readLine()) != null) { 
						if( line.trim().length() > 0) sb += line;
					}
					fis.close();
					return sb;				
				} catch (Exception e) { 
					LogUtils.logError(tag, e.getLocalizedMessage());
				}
			}
			return null;
		}
}
