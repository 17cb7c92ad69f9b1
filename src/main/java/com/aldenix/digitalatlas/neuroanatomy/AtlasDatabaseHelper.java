/*
 * Reads the atlas content from an existing SQLite file and turns each query's rows into lists of
 * ContentItem. Every list method follows the same path: open a readable database, run one query,
 * copy each row's columns by index into a new ContentItem, close the cursor and the database, and
 * return the list. A failure inside the try is only logged, so the caller gets the list as filled
 * so far instead of an exception. The two label lookups differ: they open a writable database,
 * return one string or null, and leave the database open.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class AtlasDatabaseHelper extends SQLiteOpenHelper{
	public AtlasDatabaseHelper(Context context) {
		// The file name and version 1 are fixed here; the queries below expect this file to
		// already hold CategoryTable, photoTable, VideoTable, AppliedAspectVideoTable, AppDetails
		// and LabelTable.
		super(context, "neuroanatomy_android_net.dll", null, 1);
	}
	/**
	 * Creates no tables. On a file with no schema, the list methods log the missing-table error
	 * and return empty lists, while the label lookups throw to their caller.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/**
	 * Lists the photos of one category. The join adds the category's directory to each photo's
	 * name and title, and these are stored as preview path, title and folder. The id is written
	 * into the SQL text as a number.
	 */
	public ArrayList<ContentItem> getPhotos(int categoryId){
		// Opened outside the try, so a failure to open the database reaches the caller instead of
		// being logged.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<ContentItem> photoNameList = null;
	    try{
	    	photoNameList =new  ArrayList<ContentItem>();
	    Cursor cursor = db.rawQuery("SELECT photoTable.PhotoName,"
	    	    +"photoTable.photoTitle," +
				"CategoryTable.categoryDir FROM CategoryTable INNER JOIN photoTable"+
				" ON CategoryTable.categoryId=photoTable.categoryId"
		        +" WHERE photoTable.categoryId="+categoryId, null);
	    if(!cursor.isLast()){
	    	while(cursor.moveToNext()){
	    	ContentItem item = new ContentItem();{
	    	item.setPreviewPath(cursor.getString(0));
	    	item.setTitle(cursor.getString(1));
	    	item.setFolder(cursor.getString(2));
	    	photoNameList.add(item);}
	    	}
	    }
	    // The cursor is closed before the database it reads from. Closing the database means the
	    // next call reopens it through the helper.
	    cursor.close();
	  db.close();
	    }catch(Exception exception){
	    	       // Logged only: the caller gets the rows copied before the failure, possibly
	    	       // none, and the closes above are skipped.
	    	       Log.e("error", exception+"");
	    }
	return photoNameList;		
	}
    /**
     * Same pattern as getPhotos, over AppliedAspectVideoTable: the thumbnail becomes the preview
     * path, the video title becomes the title, and the category directory becomes the folder.
     */
    public ArrayList<ContentItem> getAspectVideos(int categoryId){
    	SQLiteDatabase db = this.getReadableDatabase();
	     ArrayList<ContentItem> aspectVideoNameList = null;
	    try{
	    	aspectVideoNameList =new  ArrayList<ContentItem>();
	    Cursor cursor = db.rawQuery("SELECT AppliedAspectVideoTable.thumbnail,"
	    +"AppliedAspectVideoTable.videoTitle," +
		"CategoryTable.categoryDir"+
		" FROM CategoryTable"+
		" INNER JOIN AppliedAspectVideoTable"+
		" ON CategoryTable.categoryid=AppliedAspectVideoTable.categoryid"
	    +" WHERE AppliedAspectVideoTable.categoryid="+categoryId, null);
	    if(!cursor.isLast()){
	    	while(cursor.moveToNext()){
	    	ContentItem item = new ContentItem();{
	    	item.setPreviewPath(cursor.getString(0));
	    	item.setTitle(cursor.getString(1));
	    	item.setFolder(cursor.getString(2));
	    	aspectVideoNameList.add(item);}
	    	}
	    }
	    cursor.close();
	    db.close();
	    }catch(Exception exception){
	    	Log.e("error", exception+"");
	    }
	return aspectVideoNameList;		
    }
	/**
	 * One item per category row: the directory goes to folder, then title and description, and
	 * inAppPurchaseId is carried in the subtitle field. Columns are read by index in the order of
	 * the SELECT list.
	 */
	public ArrayList<ContentItem> getAllCategories(){
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<ContentItem> categoryList = null;
	    try{
	    	categoryList =new  ArrayList<ContentItem>();
	    Cursor cursor = db.rawQuery("SELECT categoryDir,"+ 
				"categoryTitle,"+
				"categoryDescription,"+
	    		"inAppPurchaseId,"+
				"previewVideoTitle"+
				" FROM CategoryTable",null);
	       if(!cursor.isLast())
	        {
	     	   while(cursor.moveToNext())
	     	   {
	     	    	ContentItem item = new ContentItem();
	     		   {
	     		    	item.setFolder(cursor.getString(0));
	     		    	item.setTitle( cursor.getString(1));
	     		    	item.setDescription(cursor.getString(2));
	     		    	item.setSubtitle(cursor.getString(3));
		     		   categoryList.add(item);
	     		   }	 
	        
	     	   }
	        }
		cursor.close();
		db.close();  
	    }catch(Exception exception){
	    Log.e("error", exception+"");
	    }
	 return categoryList;
	}
	
    /**
     * Collects each category's inAppPurchaseId in the subtitle field. The WHERE clause is the bare
     * CategoryId column, so SQLite keeps only rows whose CategoryId is non-null and non-zero.
     */
    public ArrayList<ContentItem> getInAppPurchases(){
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<ContentItem> purchaseList = null;
	    try{
	    	purchaseList =new  ArrayList<ContentItem>();
	    Cursor cursor = db.rawQuery("SELECT inAppPurchaseId FROM CategoryTable WHERE CategoryId",null);
	       if(!cursor.isLast())
	        {
	     	   while(cursor.moveToNext())
	     	   {
	     	    	ContentItem cItem = new ContentItem();  
	     	    	cItem.setSubtitle(cursor.getString(0));
	     	    	purchaseList.add(cItem);
	     	    	}
	        
	     	   }
	        
		cursor.close();
		db.close();  
	    }catch(Exception exception){
	    Log.e("error", exception+"");
	    }
	 return purchaseList;
	}
    /**
     * Matches categoryTitle exactly. The title is bound as a query argument rather than joined
     * into the SQL, and the columns are copied by index into folder, title, thumbnail path and
     * preview path.
     */
    public ArrayList<ContentItem> getCategoriesByTitle(String title){
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<ContentItem> categoryList = null;
	    try{
	    	categoryList =new  ArrayList<ContentItem>();
	    Cursor cursor = db.rawQuery("SELECT categoryDir,"+
	    "categoryTitle,previewVideoTitle"+
	    " ,categoryThumbnail FROM CategoryTable"+
	    " where categoryTitle=?",new String[]{title}) ;	
	    
	       if(!cursor.isLast())
	        {
	     	   while(cursor.moveToNext())
	     	   {
	     	    	ContentItem item = new ContentItem();{
	     		    	      item.setFolder(cursor.getString(0));
	     		    	      item.setTitle( cursor.getString(1));
	     	                  item.setThumbnailPath(cursor.getString(2));
	     	                  item.setPreviewPath(cursor.getString(3));
	     		              categoryList.add(item);
	     		   }
	     	   }
	        }
		cursor.close();
		db.close();
	    } catch(Exception exception){ 
	    	Log.e("TITLE NAME",exception+exception.getMessage());
	    }
		
	 return categoryList;
	}
    /**
     * On success, COUNT yields one row, so this returns a one-item list with the count in the
     * position field; 12 categories give one item whose position is 12.
     */
    public ArrayList<ContentItem> getCategoryCount(){
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<ContentItem> categoryList = null;
	    try{
	    	categoryList =new  ArrayList<ContentItem>();
	    Cursor cursor = db.rawQuery("SELECT count(categoryId) from CategoryTable",null);
	       if(!cursor.isLast())
	        {
	     	   while(cursor.moveToNext())
	     	   {
	     	    	ContentItem item = new ContentItem();{
	     		    	      item.setPosition(cursor.getInt(0));
	     		    	      categoryList.add(item);
	     		   }
	     	   }
		     }
		cursor.close();
		db.close();
	    }catch(Exception exception){
	    	Log.e("error", exception+"");
	    }
	 return categoryList;
	 }
    /**
     * Reads the app-wide rows, reusing ContentItem fields as holders: AppName goes to file name,
     * AppInfo to section name, IAP to video file name, Dlink to base URL and SKU to subfolder.
     */
    public ArrayList<ContentItem> getAppDetails(){
    	SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ContentItem> purchaseList=null;
    	try{
    		 purchaseList = new ArrayList<ContentItem>();
    	Cursor cursor =db.rawQuery("SELECT AppName,AppInfo,IAP,"
    	        		+"Dlink,SKU"+
    	        	" FROM AppDetails", null);
    	    	if(!cursor.isLast())
    	        {
    	     	 while(cursor.moveToNext())
    	     	 {	
    	     		ContentItem item = new ContentItem();{ 
    	     			item.setFileName(cursor.getString(0));
    	     			item.setSectionName(cursor.getString(1));
    	     			item.setVideoFileName(cursor.getString(2));
    	     			item.setBaseUrl(cursor.getString(3));
    	     			item.setSubfolder(cursor.getString(4));
    	     			purchaseList.add(item);
    	     		  }
    	     	}
    	       
    	        }
    		cursor.close();
    		db.close();
    	    }catch(Exception exception){
    	    	Log.e("error", exception+"");
    	    }
        return purchaseList;
    }
    ////////////////////// For video ////////////////////////
	public ArrayList<ContentItem> getVideos(int categoryId){
		// For each video of the category, stores the thumbnail as preview path, plus the video
		// name, the video title, and the category directory as folder. The id is written into the
		// SQL as a number.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<ContentItem> videoList = null;
	    try{
	    	videoList =new  ArrayList<ContentItem>();
	    Cursor cursor = db.rawQuery("SELECT VideoTable.thumbnail," 
	    +"VideoTable.videoName,VideoTable.videoTitle,CategoryTable.categoryDir"+
		" FROM CategoryTable INNER JOIN VideoTable ON CategoryTable.categoryid=VideoTable.categoryid"
		+" WHERE VideoTable.categoryid="+categoryId, null);
	    if(!cursor.isLast()){
	    	while(cursor.moveToNext()){
	    		ContentItem item = new ContentItem();
	    	    {
	    	    item.setPreviewPath(cursor.getString(0));
	    	    item.setVideoName(cursor.getString(1));
	    	    item.setTitle(cursor.getString(2));
	    	    item.setFolder(cursor.getString(3));
	    	    videoList.add(item);
	    	    }
	    		}
	    	}
		cursor.close();
		db.close();
	    }catch(Exception exception){
	    	Log.e("error", exception+"");
	    }
	return videoList;		
	}	
	/**
	 * One item per row matching this id, holding its description and title; an unknown id gives an
	 * empty list.
	 */
	public ArrayList<ContentItem> getCategoryDetails(int categoryid){
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<ContentItem> categoryList = null;
	    try{
	    	categoryList =new  ArrayList<ContentItem>();
	    Cursor cursor = db.rawQuery("SELECT categoryDescription,"+
	    "categoryTitle FROM CategoryTable"+
	    " WHERE categoryid="+categoryid,null) ;	
	       if(!cursor.isLast())
	        {
	     	   while(cursor.moveToNext())
	     	   {
	     	    	ContentItem item = new ContentItem();{
	     		    	      item.setDescription(cursor.getString(0));
	     		    	      item.setTitle( cursor.getString(1));
	     		              categoryList.add(item);
	     		   }
	     	   }
	        }
		 cursor.close();
		 db.close();
	    } catch(Exception exception){	    	
	    	Log.e("error", exception+"");
	    }
		
	 return categoryList;
	}
	/**
	 * Answers null if no label matches; the database stays open after return.
	 */
	public String getLabelText(int labelId,int photoID,int categoryId){
    	// There is no try block here, so a query error reaches the caller. The ids go into the SQL
    	// as quoted literals: labelId is matched against colorCode and categoryId against
    	// chapterId.
    	SQLiteDatabase db = this.getWritableDatabase();
    	Cursor cursor =db.rawQuery("SELECT labelText FROM LabelTable"+
                " WHERE photoId ='"+photoID+"' AND chapterId='"+categoryId
                +"' AND colorCode= '"+labelId+"'", null);
    	// Only the first matching row is read; any further matches are ignored.
    	String labelText = cursor.moveToFirst() ? cursor.getString(0) : null;
    	cursor.close();
    	return labelText;
	}
	/**
	 * Same lookup as getLabelText, with null on no match.
	 */
	public String getLabelDescription(int labelId,int photoID,int categoryId){
		SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cursor =db.rawQuery("SELECT labelDescription FROM LabelTable"+
                " WHERE photoId ='"+photoID+"' AND chapterId='"+categoryId
                +"' AND colorCode= '"+labelId+"'", null);
	    String labelDescription = cursor.moveToFirst() ? cursor.getString(0) : null;
	    cursor.close();
	    return labelDescription;
	}
}
