package com.obrirel.obrirel;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import app.obrirel.bridge.AsyncResultTask;
import app.obrirel.bridge.PickedFolderCollector;
import app.obrirel.bridge.PlatformMethodHandler;

import dragdrop.DragAndDropListener;
import dragdrop.DragDropHost;

import preferences.PreferenceStore;

import d1.e_2;

import n1.j_2;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class MainActivity extends e_2 {
    public static final int DEFAULT_STATE = 0;
    public static final int FOLDER_COPY_REQUEST = 53318;
    public static final int FOLDER_PICK_REQUEST = 53321;
    public final ExecutorService executor =
        Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public j_2 folderCopyCallback;
    public j_2 folderPickCallback;
    public WifiManager.MulticastLock multicastLock;

    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        channel("obrirel/multicast").handler=new PlatformMethodHandler(this,0);
        channel("obrirel/clipboard").handler=new PlatformMethodHandler(this,1);
        channel("obrirel/folders").handler=new PlatformMethodHandler(this,2);
        channel("obrirel/notifications").handler=new PlatformMethodHandler(this,3);
        channel("obrirel/battery").handler=new PlatformMethodHandler(this,4);
        channel("obrirel/preferences").handler=new PreferenceStore(this);
        getWindow().getDecorView().setOnDragListener(
            new DragAndDropListener(new DragDropHost(this,channel("obrirel/drop"))));
    }
    @Override protected void onDestroy(){
        executor.shutdown();
        super.onDestroy();
    }
    @Override public final void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode==FOLDER_PICK_REQUEST&&folderPickCallback!=null){
            j_2 callback=folderPickCallback;
            folderPickCallback=null;
            if(resultCode!=Activity.RESULT_OK||(data!=null?data.getData():null)==null){
                callback.d(null);
                return;
            }
            Uri treeUri=data.getData();
            try{
                getContentResolver().takePersistableUriPermission(treeUri,data.getFlags()&
                    (Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            }catch(Exception ignored){}
            Uri document=DocumentsContract.buildDocumentUriUsingTree(
                treeUri,DocumentsContract.getTreeDocumentId(treeUri));
            String name=queryDisplayName(document);
            if(name==null)name="Carpeta";
            callback.d(
                MapsKt.mapOf(new Pair[]{
                    new Pair("uri",treeUri.toString()),
                    new Pair("name",sanitizeFileName(name))
                })
            );
            return;
        }
        if(requestCode==FOLDER_COPY_REQUEST&&folderCopyCallback!=null){
            j_2 callback=folderCopyCallback;
            folderCopyCallback=null;
            if(resultCode!=Activity.RESULT_OK||(data!=null?data.getData():null)==null){
                callback.d(null);
                return;
            }
            Uri treeUri=data.getData();
            try{
                getContentResolver().takePersistableUriPermission(treeUri,data.getFlags()&
                    (Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            }catch(Exception ignored){}
            executor.execute(
                new AsyncResultTask(
                    new PickedFolderCollector(this,treeUri),
                    this,
                    callback,
                    "folder_copy_failed"
                )
            );
        }
    }
    public final boolean openAppSettings(){
        return tryStartActivity(
            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:"+getPackageName()))
        );
    }
    public final boolean tryStartActivity(Intent intent){
        try{
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }catch(Throwable e){
            return false;
        }
    }
    public static final Intent componentIntent(String packageName,String className){
        return new Intent().setComponent(new ComponentName(packageName,className));
    }
    public static List autoStartIntents(){
        return CollectionsKt.listOf(new Intent[]{
            componentIntent("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            componentIntent("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            componentIntent("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            componentIntent("com.hihonor.systemmanager",
                "com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            componentIntent("com.coloros.safecenter",
                "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            componentIntent("com.coloros.safecenter",
                "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            componentIntent("com.oppo.safe",
                "com.oppo.safe.permission.startup.StartupAppListActivity"),
            componentIntent("com.oplus.safecenter",
                "com.oplus.safecenter.startupapp.StartupAppListActivity"),
            componentIntent("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            componentIntent("com.iqoo.secure",
                "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            componentIntent("com.asus.mobilemanager",
                "com.asus.mobilemanager.autostart.AutoStartActivity"),
            componentIntent("com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity")
        });
    }
    public final boolean isActivityResolvable(Intent intent){
        try{
            ResolveInfo info=getPackageManager().resolveActivity(intent,0);
            return info!=null&&info.activityInfo!=null&&info.activityInfo.exported;
        }catch(Throwable e){
            return false;
        }
    }
    public final String queryDisplayName(Uri uri){
        String[] projection={MediaStore.MediaColumns.DISPLAY_NAME};
        try(
            Cursor cursor=getContentResolver().query(uri,projection,null,null,null)
        ){
            if(cursor==null||!cursor.moveToFirst())return null;
            return readString(cursor,0);
        }
    }
    public static String readString(Cursor cursor,int column){
        if(column<0||cursor.isNull(column))return null;
        return cursor.getString(column);
    }
    public static String getMimeType(String name){
        int dot=name.lastIndexOf('.');
        if(dot<0||dot==name.length()-1)return null;
        String extension=name.substring(dot+1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
    public static String sanitizeFileName(String name){
        String cleaned=StringsKt.substringAfterLast(name,'/',name);
        cleaned=StringsKt.substringAfterLast(cleaned,'\\',cleaned);
        cleaned=Pattern.compile("[\\u0000-\\u001F]").matcher(cleaned).
            replaceAll("");
        // Recorta los espacios en blanco al inicio y al final.
        int start=0;
        int end=cleaned.length()-1;
        boolean startFound=false;
        while(start<=end){
            char c=cleaned.charAt(startFound?end:start);
            boolean blank=Character.isWhitespace(c)||Character.isSpaceChar(c);
            if(!startFound){
                if(!blank)startFound=true;
                else start++;
            }else{
                if(!blank)break;
                end--;
            }
        }
        String trimmed=cleaned.subSequence(start,end+1).toString();
        return trimmed.isEmpty()||trimmed.equals(".")||trimmed.equals("..")?"archivo":trimmed;
    }
    public static java.io.File uniqueFile(java.io.File directory,String name){
        java.io.File file=new java.io.File(directory,name);
        if(!file.exists())return file;
        int dot=name.lastIndexOf('.');
        String base=dot>0?name.substring(0,dot):name;
        String extension=dot>0?name.substring(dot):"";
        int index=1;
        while(file.exists()){
            file=new java.io.File(directory,base+" ("+index+")"+extension);
            index++;
        }
        return file;
    }
    /** Copia recursivamente los documentos del árbol; devuelve true si se procesó alguna entrada. */
    public final boolean copyDocumentTree(
        Uri treeUri,
        String parentDocumentId,
        java.io.File targetDirectory,
        String relativePrefix,
        ArrayList entries
    ){
        try{
        targetDirectory.mkdirs();
        Uri childrenUri=DocumentsContract.buildChildDocumentsUriUsingTree(
            treeUri,
            parentDocumentId
        );
        String[] projection=new String[]{
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_SIZE
        };
        try(
            Cursor cursor=getContentResolver().query(childrenUri,projection,null,null,null)
        ){
            if(cursor==null)return false;
            boolean copiedAny=false;
            while(cursor.moveToNext()){
                String documentId=readString(cursor,0);
                if(documentId==null)continue;
                String displayName=readString(cursor,1);
                if(displayName==null)displayName="archivo";
                String safeName=sanitizeFileName(displayName);
                String mimeType=readString(cursor,2);
                long size=cursor.isNull(3)?-1:cursor.getLong(3);
                Uri documentUri=DocumentsContract.buildDocumentUriUsingTree(
                    treeUri,
                    documentId
                );
                String relativePath=relativePrefix+"/"+safeName;
                if(DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType)){
                    java.io.File nestedDirectory=new java.io.File(targetDirectory,safeName);
                    boolean nestedSuccess=copyDocumentTree(treeUri,documentId,nestedDirectory,relativePath,entries);
                    if(!nestedSuccess){
                        nestedDirectory.mkdirs();
                        entries.add(MapsKt.mapOf(new Pair[]{new Pair("path",nestedDirectory.getAbsolutePath()),new Pair("relativePath",relativePath),new Pair("isDirectory",true),new Pair("size",0L)}));
                    }
                }else{
                    java.io.File target=uniqueFile(targetDirectory,safeName);
                    try(
                        InputStream input=getContentResolver().openInputStream(documentUri);
                        FileOutputStream output=input==null?null:new FileOutputStream(target)
                    ){
                        if(input==null||output==null)continue;
                        ByteStreamsKt.copyTo(input,output,8192);
                    }
                    entries.add(MapsKt.mapOf(new Pair[]{new Pair("path",target.getAbsolutePath()),new Pair("relativePath",relativePrefix+"/"+target.getName()),new Pair("isDirectory",false),new Pair("size",size>=0?size:target.length())}));
                }
                copiedAny=true;
            }
            return copiedAny;
        }
        }catch(IOException e){
            throw sneakyThrow(e);
        }
    }
    // Relanza la excepción sin declararla en la firma.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
