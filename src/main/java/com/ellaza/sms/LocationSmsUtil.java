/*
 * Reads and writes location message rows through the content resolver at
 * LocationSms.Messages.CONTENT_URI and maps them to LocationMessage objects. queryLocSms is the
 * shared query path: the wrapper queries build a where clause on the type and state columns and
 * pass it in. The inbox and outbox variants also show a toast when the result nears or reaches
 * Configs.MAX_MESSAGE_COUNT. Updates and single deletes address one row by appending its id to the
 * URI, while batch deletes build an OR clause.
 */
package com.ellaza.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.ellaza.android.POIObject;
import com.ellaza.android.navigation.Configs;
import com.ellaza.android.navigation.R;
import com.ellaza.android.navigation.Utils;
import com.ellaza.provider.LocationSms;

import java.io.File;

/**
 * 针对定位短信的操作工具类
 */
public class LocationSmsUtil {
	
	/**
	 * Column order here fixes the cursor indexes read in queryLocSms, with 0 for _ID through 7 for
	 * other; reordering this array shifts every field.
	 */
	private static String [] project={
		LocationSms.Messages._ID,
		LocationSms.Messages.NUM,
		LocationSms.Messages.NAME,
		LocationSms.Messages.CONTENT,
		LocationSms.Messages.DATE,
		LocationSms.Messages.STATE,
		LocationSms.Messages.TYPE,
		LocationSms.Messages.OTHER,
	};
	
	/**
	 * 插入一条定位短信
	 */
	public static void insertLocSms(Context aContext,LocationMessage aSmg){
		ContentValues cont=new ContentValues();		
		cont.put(LocationSms.Messages.NUM,aSmg.num);
		cont.put(LocationSms.Messages.NAME,aSmg.name);
		cont.put(LocationSms.Messages.CONTENT,aSmg.content);
		cont.put(LocationSms.Messages.STATE,aSmg.state);
		cont.put(LocationSms.Messages.DATE,aSmg.date);
		cont.put(LocationSms.Messages.TYPE,aSmg.type);
		cont.put(LocationSms.Messages.OTHER, aSmg.other);
		// aSmg.id is not put into the values.
		aContext.getContentResolver().insert(LocationSms.Messages.CONTENT_URI, cont);
	}
	
	/**
	 * 更新定位短信状态
	 * @param aContext
	 * @param id
	 */
	public static void updateSmsState(Context aContext,int id){
		ContentValues cont=new ContentValues();		
		cont.put(LocationSms.Messages.STATE,1);
		// The row is picked by the id path segment, for example messages/12, so no where clause is
		// passed.
		aContext.getContentResolver().update(Uri.withAppendedPath(
				LocationSms.Messages.CONTENT_URI, String.valueOf(id)), cont, null, null);
	}
	
	/**
	 * 更新定位短信状态
	 * @param aContext
	 * @param id
	 * @param state
	 */
	public static void updateSmsState(Context aContext,int id,int state){
		ContentValues cont=new ContentValues();		
		cont.put(LocationSms.Messages.STATE,state);
		aContext.getContentResolver().update(Uri.withAppendedPath(
				LocationSms.Messages.CONTENT_URI, String.valueOf(id)), cont, null, null);
	}
	
	
	/**
	 * 查询所有定位短信记录
	 * @param aContext
	 */
	public static LocationMessage[] queryAllLocSms(Context aContext){
		// A null where selects every row.
		return queryLocSms(aContext,null);
	}
	
	/**
	 * 查询所有未读定位短信,条件：未读状态，并且为接收短信
	 * @param aContext
	 * @return
	 */
	public static LocationMessage[] queryUnreadLocSms(Context aContext){
		// Matches unread (state 0) received (type 0) rows, per the column comments in LocationSms.
		String where=LocationSms.Messages.STATE+"='0'"+" AND "+LocationSms.Messages.TYPE+"='0'";
    	return queryLocSms(aContext,where);
	}

	/**
	 * 查询所有未读彩信 条件：未读状态，并且为彩信
	 * @param aContext
	 * @return
	 */
	public static LocationMessage[] queryUnreadLocMms(Context aContext){
		// Selects unread rows with type 2, a value that the documented TYPE values (0 received, 1
		// sent) do not list.
		String where=LocationSms.Messages.STATE+"='0'"+" AND "+LocationSms.Messages.TYPE+"='2'";
    	return queryLocSms(aContext,where);
	}
	
	/**
	 * 查询 收件箱未读 短信条数
	 * @param aContext
	 * @return
	 */
	public static int getInBoxNotReadCount(Context aContext){
		// Uses state <> '1' rather than = '0', so received rows in any state other than read, such
		// as the default -1, are counted too.
		String where=LocationSms.Messages.STATE+"<>'1'"+" AND "+LocationSms.Messages.TYPE+"='0'";
		return getLocSmsCount(aContext, where);
	}
	
	/**
	 * 查询所有发件箱定位短信记录
	 * @param aContext
	 * 发件箱接近或达到上限时给出提示
	 */
	public static LocationMessage[] queryAllSendLocSms(Context aContext){
		String where=LocationSms.Messages.TYPE+"='1'";
		LocationMessage[] sms = queryLocSms(aContext,where);
		if(null==sms){
			sms=null;
		}
		else if(sms.length>Configs.MAX_MESSAGE_COUNT-5
				&&sms.length<Configs.MAX_MESSAGE_COUNT){
			Toast toast = Toast.makeText(aContext,R.string.loc_message_outbox_will_full, 3000);
			toast.show();
		}
		else if(sms.length==Configs.MAX_MESSAGE_COUNT){
			Toast toast = Toast.makeText(aContext,R.string.loc_message_outbox_is_full, 3000);
			toast.show();
		}
		return sms;
	}
	
	/**
	 * 查询所有收件箱定位短信记录
	 * @param aContext
	 * 收件箱接近或达到上限时给出提示
	 */
	public static LocationMessage[] queryAllInLocSms(Context aContext){
		String where=LocationSms.Messages.TYPE+"='0'";
		LocationMessage[] sms=queryLocSms(aContext,where);
		if(null==sms){
			sms=null;
		}
		else if(sms.length>Configs.MAX_MESSAGE_COUNT-5
				&&sms.length<Configs.MAX_MESSAGE_COUNT){
			Toast toast = Toast.makeText(aContext,R.string.loc_message_inbox_will_full, 3000);
			toast.show();
		}
		else if(sms.length==Configs.MAX_MESSAGE_COUNT){
			Toast toast = Toast.makeText(aContext,R.string.loc_message_inbox_is_full, 3000);
			toast.show();
		}
		return sms;
	}
	
	/**
	 * 根据ID查看短信内容
	 * @param aContext
	 * @param id
	 * @return
	 */
	public static LocationMessage querySmsByID(Context aContext,int id){
		LocationMessage sms=null;
		String where=LocationSms.Messages._ID+"="+id;
		LocationMessage[] loc=queryLocSms(aContext,where);
		// Only the first matching row is returned; with no match, or a failed query that yields
		// null, the result stays null.
		if(null!=loc&&loc.length>0){
			sms=loc[0];
		}
		return sms;
	}
	
	/**
	 * 查询所有收件箱彩信记录
	 * @param aContext
	 * 收件箱接近或达到上限时给出提示
	 */
	public static LocationMessage[] queryAllInLocMms(Context aContext){
		String where=LocationSms.Messages.TYPE+"='2'";
   	    LocationMessage[] sms=queryLocSms(aContext,where);
		if(null==sms){
			sms=null;
		}
		else if(sms.length>Configs.MAX_MESSAGE_COUNT-5
				&&sms.length<Configs.MAX_MESSAGE_COUNT){
			Toast toast = Toast.makeText(aContext,R.string.loc_message_inbox_will_full, 3000);
			toast.show();
		}
		else if(sms.length==Configs.MAX_MESSAGE_COUNT){
			Toast toast = Toast.makeText(aContext,R.string.loc_message_inbox_is_full, 3000);
			toast.show();
		}
		return sms;
	}
	
	/**
	 * 存储彩信附件地址
	 * @param aContext
	 * @param id
	 * @param uri
	 */
	public static void updateSmsURI(Context aContext,int id,String uri){
		ContentValues cont=new ContentValues();		
		cont.put(LocationSms.Messages.OTHER,uri);
		aContext.getContentResolver().update(Uri.withAppendedPath(
				LocationSms.Messages.CONTENT_URI, String.valueOf(id)), cont, null, null);
	}
	
	/**
	 * 存储彩信文本内容
	 * @param aContext
	 * @param id
	 * @param content
	 */
	public static void updateSmsContent(Context aContext,int id,String content){
		ContentValues cont=new ContentValues();		
		cont.put(LocationSms.Messages.CONTENT,content);
		aContext.getContentResolver().update(Uri.withAppendedPath(
				LocationSms.Messages.CONTENT_URI, String.valueOf(id)), cont, null, null);
	}
	
	/**
	 * 获取短信总数
	 * @param aContext
	 * @param where
	 * @return
	 */
	public static int getLocSmsCount(Context aContext,String where){
		Cursor c=null;
		int count=0;
		try{
			c=aContext.getContentResolver().query(LocationSms.Messages.CONTENT_URI,
					project, where, null,LocationSms.Messages.DATE);
		    if(null!=c){
		    	count=c.getCount();
		    }
		}
		catch(Exception e){
			e.printStackTrace();
		}
	    finally{
	    	if(null!=c){
	    		c.close();
	    	}
	    }
		return count;
	}
	
	/**
	 * 查询短信
	 * @param aContext
	 * @param where
	 * @return
	 */
	public static LocationMessage[] queryLocSms(Context aContext,String where){
		LocationMessage [] sms=null;
		Cursor c=null;
		try{
			c=aContext.getContentResolver().query(LocationSms.Messages.CONTENT_URI,
					project, where, null,LocationSms.Messages.DATE);
		    // A null or empty cursor yields an empty array, but an exception thrown before the
		    // assignment leaves sms null, so callers check for both.
		    if(null!=c&&c.getCount()>0){
		    	sms=new LocationMessage[c.getCount()];
		    	int i=0;
		    	// The provider sorts by date ascending and the loop walks from the last row
		    	// backward, so the array ends up newest first: dates 1, 2, 3 come out as 3, 2, 1.
		    	c.moveToLast();		
		    	do{	    		
		    		LocationMessage temp=new LocationMessage();
		    		
		    		temp.id=c.getInt(0);
		    		temp.num=c.getString(1);
		    		temp.name=c.getString(2);
		    		temp.content=c.getString(3);
		    		temp.date=c.getLong(4);
		    		temp.state=c.getInt(5);
		    		temp.type=c.getInt(6);
		    		temp.other=c.getString(7);
		    		
		    		sms[i]=temp;
		    		i++;
		    	
		    	}while(c.moveToPrevious());		    	
		    }
		    else{
		    	sms=new LocationMessage[0];
		    }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(null!=c)
				c.close();
		}
		return sms;
	}
	
	/**
	 * 依据条件删除短信
	 * @param aContext
	 * @param where
	 */
	public static void deleteSms(Context aContext,String where){
		aContext.getContentResolver().delete(LocationSms.Messages.CONTENT_URI, where, null);
	}
	
	public static void deleteSmsByIDS(Context aContext,int[] ids){
		// An empty array returns early instead of issuing a delete.
		if(ids.length==0){
			return;
		}
		StringBuffer where=new StringBuffer();
		for(int i=0;i<ids.length;i++){
			where.append(LocationSms.Messages._ID).append("=").append(ids[i]);
			// For ids {3, 7, 9} the clause becomes _id=3 OR _id=7 OR _id=9.
			if(i<ids.length-1){
				where.append(" OR ");
			}
		}
		aContext.getContentResolver().delete(LocationSms.Messages.CONTENT_URI, where.toString(), null);
	}
	
	public static void deleteSmsByID(Context aContext,int id){
		aContext.getContentResolver().delete(Uri.withAppendedPath(
				LocationSms.Messages.CONTENT_URI, String.valueOf(id)), null, null);
	}
	
	/**
	 * 删除多余的定位记录
	 * @param aContext
	 * @param type
	 * @param limit
	 */
	public static void deleteMultiLocSms(Context aContext,String type,int limit){
		// queryLocSms returns rows newest first, so index sms.length-1 is the oldest, and the loop
		// deletes limit rows starting from the oldest.
		String where=LocationSms.Messages.TYPE+"='"+type+"'";
		LocationMessage [] sms=queryLocSms(aContext,where);	
		if(null!=sms){
			int i=sms.length-1;
			int j=0;
			while(limit>0){
				LocationMessage temp=sms[i-j];
				deleteSmsByID(aContext, temp.id);
				// A non-empty other field is taken as a file path, and that file is removed along
				// with the row.
				if(null==temp.other||temp.other.length()<=0){					
				}
				else{
					File f=new File(temp.other);
					if(f.exists()){
						f.delete();
					}
				}
				j++;
				limit--;
			}
		}		
	}
	/**
	 * 根据定位短信内容获得POIObject
	 */
	public static POIObject getPOIFromMessage(LocationMessage sms){
		POIObject poi;
		if(null==sms){
			poi=null;
		}
		else{
			String content = sms.content;
			poi = new POIObject();
			// Field 0 of the comma-split content is skipped; fields 1 to 6 give longitude,
			// latitude, name, type, address and phone.
			String [] info=content.split(",");
			// A short or malformed body stops parsing at the first failing field, and the
			// POIObject is still returned with the fields set so far.
			try {
				poi.setLon(Utils.getLocationNum(info[1]));
				poi.setLat(Utils.getLocationNum(info[2]));
				poi.setName(info[3]);
				poi.setType(Integer.parseInt(info[4]));
				poi.setAddress(info[5]);
				poi.setPhone(info[6]);
			}catch (Exception e) {
			}
			
		}
		return poi;
	}
}
