/*
 * Writes one Bitmap as a JPEG into a folder on external storage named after the app label, and
 * returns the written file's path. The constructor only stores the context, bitmap and index. All
 * the work happens in savePicFile, which builds the folders, the file name and the stream in one
 * pass.
 */
package com.raltavel.hdsale.Tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RepairPicFile {
private Bitmap bitmap;
private Context context;
private String picPath;
private String index;

public RepairPicFile(Context context,String index, Bitmap bitmap) {
  this.context = context;
  this.bitmap = bitmap;
  this.index = index;
}

@SuppressLint({ "SdCardPath", "SimpleDateFormat" })
public String savePicFile() {
  String path=null;
 // Nothing is written and null is returned unless external storage is mounted.
 boolean sdExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  if (sdExist) {
   PackageManager pm = context.getPackageManager(); 
   String progectName = context.getApplicationInfo().loadLabel(pm).toString();
        File file = new File("/sdcard/" + progectName + "/");
        if (!file.exists())
         file.mkdirs();
        String packageName = context.getPackageName();
        String picFile_Path = "/sdcard/" + progectName + "/"+packageName+".Pic/";
        File pic_file = new File(picFile_Path);
        if (!pic_file.exists())
           pic_file.mkdirs();
          long currentTime = System.currentTimeMillis();
          SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");
          Date date = new Date(currentTime);
          // The name is the fourteen-digit formatted time, then "no", then the index, so index "3"
          // ends in no3.jpg; two saves with the same index in the same second target the same
          // file.
          String fileName = picFile_Path +format.format(date)+"no"+index+ ".jpg";
          File pic_Path = new File(fileName);
        FileOutputStream outStream = null;
        try {
           outStream = new FileOutputStream(pic_Path);
           } catch (FileNotFoundException e) {
        e.printStackTrace();
        return path;
      }
      // Quality 100 is the highest JPEG setting. The stream is closed in finally even when flush
      // throws, and the path is still returned in that case.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
      try {
      outStream.flush();
     } catch (IOException e) {
      e.printStackTrace();
     } finally {
      try {
    outStream.close();
    } catch (Exception e) {
       e.printStackTrace();
    }
   }
      path = pic_Path.getPath();
   }
  return path;
 }
}
