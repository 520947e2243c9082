/*
 * Static helpers for the app: they parse server JSON into order and vehicle objects, call a SOAP
 * web service, manage files under one folder on external storage, read and write settings in one
 * preferences file, show dialogs and toasts, and write a rolling log file. The SOAP calls build
 * their endpoint from saved preferences through GetString_SharedPreferences and the SP_ keys, so a
 * saved host, port or service path takes effect on the next call. Folder and file paths are fixed
 * once, when the class loads. Logging configures log4j lazily on the first InfoLog, WarnLog or
 * ErrorLog call and reuses the same logger afterwards.
 */
package com.garrator;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.garrator.object.CarDetailObj;
import com.garrator.object.ClaimFormObj;
import com.garrator.object.OrderObj;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Common 
{
	/**
	 * Null until CreateLogger runs on the first log call, then reused for the life of the process.
	 */
	private static Logger logger;
	
	/**
	 * Name of the preferences file opened in private mode by every getter and setter here;
	 * CreateLogger also passes it to log4j as a logger name.
	 */
	public static String PREFS_NAME = "GarraTor";
	public static String SP_uploadIP = "UploadIP";
	public static String SP_uploadIP_default = "server.example";
	public static String SP_uploadPort = "UploadPort";
	public static String SP_uploadPort_default = "80";
	public static String SP_uploadService = "UploadService";
	public static String SP_uploadService_default = "Service/Service1.svc";
	
	/**
	 * Stored as a string, not an int, so it must be read with GetString_SharedPreferences.
	 */
	public static String SP_language = "Language";     
	public static String SP_language_default = "0";
	
	public static String SP_LoginName = "LoginName";
	public static String SP_LoginPwd = "LoginPwd";
	
	public static String SP_DeviceID = "DeviceID";
	public static String SP_DeviceID_default = "Driver01";
	
	/**
	 * These flags are saved as the strings "0" and other values, not as booleans, and compare as
	 * text.
	 */
	public static String SP_SaveIdPwd = "SaveIdPwd";
	public static String SP_SaveIdPwd_default = "0";
	
	public static String SP_AutoLogin = "AutoLogin";
	public static String SP_AutoLogin_default = "0";
	
	public static String SP_CurrentLogin = "CurrentLogin";
	public static String SP_CurrentPwd = "CurrentPwd";
	
	/**
	 * Each formatter instance is shared by every caller; pick the one whose pattern matches the
	 * exact text to parse or produce, since the patterns differ only in separators and field
	 * order.
	 */
	public static SimpleDateFormat dateFormat_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
	public static SimpleDateFormat dateFormat_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
	public static SimpleDateFormat dateFormat_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd_HHmmss");
	public static SimpleDateFormat dateFormat_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat dateFormat_yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat dateFormat_yyyy_M_d = new SimpleDateFormat("yyyy-M-d");
	public static SimpleDateFormat dateFormat_dd_MM_yyyy = new SimpleDateFormat("dd-MM-yyyy");
	
	/**
	 * Derived paths are concatenated once at class load, so reassigning RootFolder later does not
	 * move DOFolder, LogFile or the others.
	 */
	public static String RootFolder = Environment.getExternalStorageDirectory().toString() + "/GarraTor";
	public static String DOZipPath = RootFolder + "/GarraTor.zip";
	public static String DOSynZipPath = RootFolder + "/GarraTorSyn.zip";
	public static String DOFolder = RootFolder + "/DO";
	public static String DOSKUFolder = DOFolder + "/SKU";
	public static String UploadFolder = RootFolder + "/Upload";
	public static String LogFolder = RootFolder + "/Log";
	public static String LogFile = LogFolder + "/Log.txt";
	public static String ImagesFolder = RootFolder + "/Images";
	
	/*Get All Order List*/
	public static ArrayList<OrderObj> GetAllOrderList(String jsonString)
	{
		// Each array element must carry every key read below, because getString throws
		// JSONException on a missing key. That exception is caught outside the loop, so the orders
		// parsed before the bad element are returned and the rest are dropped.
		ArrayList<OrderObj> result = new ArrayList<OrderObj>();
		
		try
		{
			JSONArray ja = new JSONArray(jsonString);
			int size = ja.length();
			for(int i = 0; i < size; i++)
			{
				JSONObject c = ja.getJSONObject(i);
				
				// JSON key names differ from the variable names: "LicensePlateNo" fills Vehicle,
				// "JobContent" fills Job, "ProductType" fills JobProduct and "Lunchtime" fills
				// WorkLunchStatus.
				String OrderRef = c.getString("OrderNo");
				String CustomerNo = c.getString("CustomerNo");
				String CustomerName = c.getString("CustomerName");
				String DriverId = c.getString("DriverId");
				String DriverCode = c.getString("DriverCode");
				String DriverName = c.getString("DriverName");
				String DriverNameChi = c.getString("DriverNameChi");
				String Vehicle = c.getString("LicensePlateNo");
				String VehicleType = c.getString("VehicleType");
				String VehicleTonne = c.getString("VehicleTonne");
				String VehicleDes = c.getString("VehicleDes");
				String Loc = c.getString("Loc");
				String DumpingLoc = c.getString("DumpingLoc");
				String Job = c.getString("JobContent");
				String JobProduct = c.getString("ProductType");
				// Entry ticket number, account number, QR remark, tonnage and the photo list are
				// not read from the JSON and start empty or zero.
				String EntryTicketnNum = "";
				String AccountNum = "";
				String WorkLunchStatus = c.getString("Lunchtime");
				String EditUser = c.getString("EditUser");
				String EditRemark = c.getString("EditRemark");
				String QR = c.getString("QR");
				String DefaultQR = c.getString("DefaultQR");
				String QRremark = "";
				String StartTime = c.getString("StartTime");
				String Remarks = c.getString("Remarks");
				String ContactPpl = c.getString("ContactPpl");
				String ContactNo = c.getString("ContactNo");
				String Completed = c.getString("Completed");
				float Tonne = 0;
				
				// This inner catch covers only the object construction, so a failure there skips
				// just that order and the loop continues.
				try
				{
					ArrayList<String> photoList = new ArrayList<String>();
					
					OrderObj itemrow = new OrderObj(OrderRef,CustomerNo,CustomerName,DriverId,DriverCode,DriverName,DriverNameChi,Vehicle,
							VehicleType,VehicleTonne,VehicleDes,Loc, DumpingLoc, Job,JobProduct,EntryTicketnNum,AccountNum,
							WorkLunchStatus,EditUser,EditRemark,Tonne,photoList,QR,DefaultQR,QRremark,StartTime,Remarks,ContactPpl,
							ContactNo,Completed);
					
					result.add(itemrow);
				}
				catch (NumberFormatException e) 
				{
					
				}
				catch (Exception e) 
				{
					
				}
			}
		}
		catch (JSONException e)
		{
			// On malformed JSON the result is empty or partial but never null.
			e.printStackTrace();
		} 
		
		return result;
	}
	
	/*Get Car Detail Info*/
	public static CarDetailObj getCarDetailInfo(String jsonString)
	{
		// Starts from a blank object so callers always get a non-null result. Fields are filled in
		// order, so a failure midway keeps what was already set: if "vtypelist" is missing, plate,
		// type, description and jobList are filled while carTypeList stays empty.
		CarDetailObj result = new CarDetailObj("", "", "", new ArrayList<String>(), new ArrayList<String>());
		
		try
		{
			JSONObject jsonObj = new JSONObject(jsonString);
			
			result.licensePlateNum = jsonObj.getString("plate");
			result.carType = jsonObj.getString("vtype");
			result.typeNum = jsonObj.getString("vdes");
			
			// The inner key here is "jobContent" with a lowercase j, unlike "JobContent" in the
			// order list.
			JSONArray jobcontentlist = jsonObj.getJSONArray("jobcontentlist");
			
			for(int j = 0; j < jobcontentlist.length(); j++)
			{
				JSONObject c = jobcontentlist.getJSONObject(j);
				result.jobList.add(c.getString("jobContent"));
			}

			JSONArray TypeList = jsonObj.getJSONArray("vtypelist");
			for(int j = 0; j < TypeList.length(); j++)
			{
				JSONObject c = TypeList.getJSONObject(j);
				result.carTypeList.add(c.getString("vtypeitem"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static ArrayList<String> GetJobContent(String jsonString)
	{
		// Expects the same element shape as "jobcontentlist"; a missing "jobContent" in element i
		// returns only elements 0 to i-1.
		ArrayList<String> result = new ArrayList<String>();
		
		try
		{
			JSONArray ja = new JSONArray(jsonString);
			int size = ja.length();
			for(int i = 0; i < size; i++){
				
				JSONObject c = ja.getJSONObject(i);
				String jobContent = c.getString("jobContent");
				
				result.add(jobContent);
			}
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		} 
		return result;
	}
	
	/*Delete Photo*/
	public static void DeletePhoto(OrderObj orderObj)
	{
		// Photo entries are file names resolved against ImagesFolder, not full paths. Missing
		// files are skipped, the delete result is ignored, and the list itself is left unchanged.
		for(String orgPhoto : orderObj.photoList)
		{
			File photoFile = new File(ImagesFolder, orgPhoto);
			if(photoFile.exists())
			{
				photoFile.delete();
			}
		}
	}
	
	public static void DeletePhoto(ClaimFormObj claimFormObj)
	{
		for(String claimPhoto : claimFormObj.claimPhotoList)
		{
			File photoFile = new File(ImagesFolder, claimPhoto);
			if(photoFile.exists())
			{
				photoFile.delete();
			}
		}
	}
	
	/**
	 * Takes a full File, so it is not tied to ImagesFolder.
	 */
	public static void DeletePhoto(File photoFile)
	{
		if(photoFile.exists())
		{
			photoFile.delete();
		}
	}
	
	/*Show Message Activity*/
	public static void ShowMessageActivity (Activity activity, String title, String content, String confirmString,
			int confirmReturnCode, String cancelString, int cancelReturnCode, int buttonType, int requestCode)
	{
		// Packs the dialog text and the two return codes as extras that DialogActivity reads.
		// CLEAR_TOP means that if DialogActivity is already in the task, the activities above it
		// are closed and that instance receives this intent.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		intent.setClass(activity, DialogActivity.class);
		intent.putExtra("MsgTitle", title);
		intent.putExtra("MsgContent", content);
		intent.putExtra("ConfirmString", confirmString);
		intent.putExtra("ConfirmReturnCode", confirmReturnCode);
		intent.putExtra("CancelString", cancelString);
		intent.putExtra("CancelReturnCode", cancelReturnCode);
		intent.putExtra("ButtonType", buttonType);
		
		// With buttonType 1 no result is expected and requestCode is ignored; any other value
		// starts the dialog for a result, delivered to the caller's onActivityResult under
		// requestCode.
		if(buttonType == 1)
		{
			activity.startActivity(intent);
		}
		else
		{
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	/*Connect Web Service*/
	@SuppressWarnings("unused")
	public static String ConnectWebService(Activity activity, String functionName, String[] paraName, String[] paraValue)
	{
		String result = "";
		
		// The SOAP action is the namespace, the service interface path and the operation name, so
		// functionName must match an operation the service exposes.
		final String NAMESPACE = "http://tempuri.org/";
		final String SOAP_ACTION= "http://tempuri.org/IService1/" + functionName;
		final String METHOD_NAME = functionName;	
		
		String upload_ip = Common.GetString_SharedPreferences(activity, SP_uploadIP, SP_uploadIP_default);
		String upload_port = Common.GetString_SharedPreferences(activity, SP_uploadPort, SP_uploadPort_default);
		String upload_service = Common.GetString_SharedPreferences(activity, SP_uploadService, SP_uploadService_default);
		
		String URL = "";
		if(TextUtils.isEmpty(upload_port))
		{
			URL = "http://" + upload_ip + "/" + upload_service;
		}
		else
		{
			URL = "http://" + upload_ip + ":" + upload_port + "/" + upload_service;
		}
		
		// At most two attempts: retry rises on an exception or an error reply, and the loop stops
		// once retry reaches 2 or a call completes.
		int TotalRetry = 2; 
		int retry = 0; 
		boolean complete = false; 
		String emsg = "";
		
		do
		{
			try 
			{
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				// Names and values are paired by index, so paraValue must be at least as long as
				// paraName; otherwise the index exception is caught below and counted as a failed
				// attempt.
				for(int i = 0; i < paraName.length; i++)
				{
					request.addProperty(paraName[i], paraValue[i]);
				}
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				// Makes ksoap2 serialize the request in the form .NET services expect.
				envelope.dotNet = true;
				
				// The 60000 ms timeout applies per attempt, so a call that keeps timing out can
				// take about two minutes before returning.
				HttpTransportSE ht = new HttpTransportSE(URL,60000);//unit: ms
				ht.call(SOAP_ACTION, envelope);
				
				Object returnMsg = envelope.getResponse();
				String str = "";
				if(returnMsg instanceof SoapPrimitive)
				{
					SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
					str = response.toString();
					
					// A reply is accepted if, trimmed and upper-cased, it starts with "SUCCESS",
					// or if it contains no "ERROR" anywhere. "Success, ERROR count 0" passes the
					// first test, "OK" passes the second, and "Error: bad id" fails both and is
					// retried.
					if(str.trim().toUpperCase().startsWith("SUCCESS") || !str.toUpperCase().contains("ERROR"))
					{
						complete = true;
						result = str;
					}
					else
					{
						// The upper-cased error text is kept and returned only if the last attempt
						// also fails.
						emsg=str.toUpperCase();
						retry++;
					}
					
				}
				else
				{
					// A non-primitive response counts as success with an empty result, so callers
					// cannot tell it from an empty primitive reply.
					result = "";
					complete = true;
				}
			} 
			catch (Exception e) 
			{
				// The "ERROR:" prefix lets callers spot transport failures with the same "ERROR"
				// substring test as server-reported errors.
				emsg="ERROR:" + e.getMessage();
				retry++;
			}
			
		}
		while ((retry < TotalRetry)&&(!complete));
		
		// The result is therefore the server text, "" or the last error message.
		if(!complete)
		{
			result = emsg;
		}
		
		return result;
	}
	
	@SuppressWarnings("unused")
	public static String ConnectWebService(Context context, String functionName, String[] paraName, String[] paraValue)
	{
		// Same request, retry and success logic as the Activity overload, taking a Context so
		// callers without an Activity can use it.
		String result = "";
		
		final String NAMESPACE = "http://tempuri.org/";
		final String SOAP_ACTION= "http://tempuri.org/IService1/" + functionName;
		final String METHOD_NAME = functionName;	
		
		String upload_ip = Common.GetString_SharedPreferences(context, SP_uploadIP, SP_uploadIP_default);
		String upload_port = Common.GetString_SharedPreferences(context, SP_uploadPort, SP_uploadPort_default);
		String upload_service = Common.GetString_SharedPreferences(context, SP_uploadService, SP_uploadService_default);
		
		String URL = "";
		if(TextUtils.isEmpty(upload_port))
		{
			URL = "http://" + upload_ip + "/" + upload_service;
		}
		else
		{
			URL = "http://" + upload_ip + ":" + upload_port + "/" + upload_service;
		}
		
		int TotalRetry = 2; 
		int retry = 0; 
		boolean complete = false; 
		String emsg = "";
		
		do
		{
			try 
			{
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				for(int i = 0; i < paraName.length; i++)
				{
					request.addProperty(paraName[i], paraValue[i]);
				}
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				envelope.dotNet = true;
				
				HttpTransportSE ht = new HttpTransportSE(URL,60000);//unit: ms
				ht.call(SOAP_ACTION, envelope);
				
				Object returnMsg = envelope.getResponse();
				String str = "";
				if(returnMsg instanceof SoapPrimitive)
				{
					SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
					str = response.toString();
					
					if(str.trim().toUpperCase().startsWith("SUCCESS") || !str.toUpperCase().contains("ERROR"))
					{
						complete = true;
						result = str;
					}
					else
					{
						emsg=str.toUpperCase();
						retry++;
					}
					
				}
				else
				{
					result = "";
					complete = true;
				}
			} 
			catch (Exception e) 
			{
				emsg="ERROR:" + e.getMessage();
				retry++;
			}
			
		}
		while ((retry < TotalRetry)&&(!complete));
		
		if(!complete)
		{
			result = emsg;
		}
		
		return result;
	}
	
	/*Delete directory and include its file*/
	public static void DeleteDirectory(File dir)
	{
		// Deletes only direct children and then the folder. A child that is a non-empty directory
		// is not removed, and the final delete of dir then leaves it in place as well. A
		// non-directory argument does nothing.
		if (dir.isDirectory()) 
		{
		    String[] children = dir.list();
		    
		    for (int i = 0; i < children.length; i++) 
		    {
		        new File(dir, children[i]).delete();
		    }
		    
		    dir.delete();
		}
	}
	
	/*Delete directory's file*/
	public static void DeleteDirectoryFiles(File dir, boolean subFolder) 
	{
        // Removes files but keeps every folder: with subFolder true it recurses and leaves an
        // empty tree; with false, subdirectories are not entered.
        if (dir.isDirectory()) 
        {
            String[] children = dir.list();
            
            for (int i = 0; i < children.length; i++) 
            {
            	File file = new File(dir, children[i]);
                
                if(file.isDirectory() && subFolder)
                {
                	DeleteDirectoryFiles(file, subFolder);
                }
                else if(file.isFile())
                {
                	file.delete();
                }
            }
        }
    }
	
	/*Encode String*/
	public static String EncodeString(String value)
	{
		// Uses the platform default charset for the bytes; the result is reversible Base64 text,
		// not a hash.
		String result = Base64.encode(value.getBytes());
		return result;
	}
	
	/*File to byte array*/
	public static ByteArrayOutputStream FileToByteArray(File convertFile)
	{
		// The buffer is sized to the whole file, so one read usually copies everything. An empty
		// file gives a zero-length buffer, read returns 0 and the stream stays empty. On an error,
		// whatever was copied so far is returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try (FileInputStream fis = new FileInputStream(convertFile))
		{
			byte[] buffer = new byte[(int) convertFile.length()];
	        int count; 
	        
	        while ((count = fis.read(buffer)) > 0)
	        {
	        	baos.write(buffer, 0, count); 
	        }
		}
		catch(Exception e)
		{	
			e.printStackTrace();
		}
		
		return baos;
	}
	
	/*Get files*/
	public static List<File> GetFiles(File folder, String regex, boolean subFolder) 
	{
        // folder must be an existing directory, because listFiles returns null otherwise and the
        // loop would throw.
        List<File> inFiles = new ArrayList<File>();
        
        Pattern pattern = Pattern.compile(regex);
        
        File[] files = folder.listFiles();
       
        for (File file : files) 
        {
            if (file.isDirectory()) 
            {
                if (subFolder)
                    inFiles.addAll(GetFiles(file, regex, subFolder));
            } 
            else 
            {
                // matches() requires the regex to cover the whole name: ".*\\.jpg" matches
                // "a.jpg", but "jpg" alone matches nothing.
                Matcher isMatch = pattern.matcher(file.getName());
                
				if (isMatch.matches()) 
				{
				    inFiles.add(file);
				}
            }
        }
        
        return inFiles;
    }
	
	/*Get MD5 hash*/
	public static String GetMd5Hash(String value)
	{		 
		// Returns "" if hashing fails, including when value is null, since that exception is
		// caught below.
		String hashString = "";
		
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		    messageDigest.reset();
		    messageDigest.update(value.getBytes("UTF-8"));
		    
		    // BigInteger with signum 1 keeps the digest positive, and %032x pads leading zeros, so
		    // the result is always 32 lowercase hex characters.
		    hashString = String.format("%032x", new BigInteger(1, messageDigest.digest()));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return hashString;
	}
	
	/*Get resized bitmap*/
	public static Bitmap GetResizedBitmap(Bitmap orgImage, int newHeight, int newWidth) 
	{
		// Note the parameter order is height, then width. Axes scale independently, so the aspect
		// ratio can change: 400x300 to width 200 and height 100 gives factors 0.5 and 0.333.
		int orgWidth = orgImage.getWidth();
		int orgHeight = orgImage.getHeight();
		float xFactor = (float) newWidth / orgWidth;
		float yFactor = (float) newHeight / orgHeight;

		Matrix resizedMatrix = new Matrix();
		resizedMatrix.postScale(xFactor, yFactor);

		// Filtering is off, so pixels are sampled without smoothing.
		Bitmap resizedBitmap = Bitmap.createBitmap(orgImage, 0, 0, orgWidth, orgHeight, resizedMatrix, false);
		
		return resizedBitmap;
	}
	
	/*Gzip compress*/
	public static ByteArrayOutputStream GzipCompressFile(byte[] data)
	{
		// close() writes the gzip trailer, so it must run before the bytes are read. On an error
		// the partial output is returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gos;
		
		try 
		{
			gos = new GZIPOutputStream(baos);
			gos.write(data);
			gos.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		
		return baos;
	}
	
	/*Gzip decompress*/
	public static ByteArrayOutputStream GzipDecompressFile(byte[] data)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPInputStream gzipInputStream;
		
		// The same 32-byte size is used for the inflater's input buffer and for the copy buffer,
		// so large inputs take many small reads.
		final int BUFFER_SIZE = 32;
		
		try 
		{
			gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(data), BUFFER_SIZE);
			
			byte[] buffer = new byte[BUFFER_SIZE];
			int count; 
	        
	        // Stops only at -1, the end of the stream; a zero-length read just loops again.
	        // Corrupt input prints the trace and returns what was inflated so far.
	        while ((count = gzipInputStream.read(buffer)) >= 0)
	        {
	        	baos.write(buffer, 0, count); 
	        }
	        
	        gzipInputStream.close();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return baos;
	}
	
	/*Shared Preferences - Get String value*/
	public static String GetString_SharedPreferences(Activity activity, String varName, String defaultValue)
	{
		// Returns defaultValue when the key has never been saved.
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(varName, defaultValue);
	}
	
	public static String GetString_SharedPreferences(Context context, String varName, String defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(varName, defaultValue);
	}
	
	/*Shared Preferences - Get Int value*/
	public static int GetInteger_SharedPreferences(Activity activity, String varName, int defaultValue)
	{
		// The key must have been stored as an int; a value saved as a string is not converted.
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(varName, defaultValue);
	}
	
	/*Shared Preferences - Save String value*/
	public static void SaveString_SharedPreferences(Activity activity, String[] varName, String[] varValue)
	{
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    
	    for(int i=0; i<varName.length; i++)
	    {
	    	editor.putString(varName[i], varValue[i]);
	    }

	    // commit writes to disk synchronously; its success flag is ignored. Names and values are
	    // paired by index, so varValue must be at least as long as varName.
	    editor.commit();
	}
	
	/*Shared Preferences - Save Int value*/
	public static void SaveInteger_SharedPreferences(Activity activity, String[] varName, int[] varValue)
	{
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    
	    for(int i=0; i<varName.length; i++)
	    {
	    	editor.putInt(varName[i], varValue[i]);
	    }

	    editor.commit();
	}
	
	/*Show Message - Alert Style*/
	public static void ShowMessageBox(String msg, Activity activity)
	{
		// Not cancelable, so only the OK button closes it; it must be called on the UI thread, so
		// background code should use the OnUiThread variants.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg)
		       .setCancelable(false)
		       .setPositiveButton(activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/*Show Message - Dialog Style (Black text)*/
	public static void ShowMessageDialog(Activity activity, String title, String content, float size, int align)
	{
		// Content goes into its own TextView so the caller's size and gravity apply; the W variant
		// differs only in white text colour.
		TextView tmpContent = new TextView(activity);
		tmpContent.setText(content);
		tmpContent.setGravity(align);
		tmpContent.setTextSize(size);
		tmpContent.setTextColor(Color.BLACK);
		tmpContent.setPadding(30, 10, 30, 10);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title)
		       .setView(tmpContent)
		       .setCancelable(false)
		       .setPositiveButton(activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/*Show Message - Dialog Style (White text)*/
	public static void ShowMessageDialogW(Activity activity, String title, String content, float size, int align)
	{
		TextView tmpContent = new TextView(activity);
		tmpContent.setText(content);
		tmpContent.setGravity(align);
		tmpContent.setTextSize(size);
		tmpContent.setTextColor(Color.WHITE);
		tmpContent.setPadding(30, 10, 30, 10);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title)
		       .setView(tmpContent)
		       .setCancelable(false)
		       .setPositiveButton(activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void ShowToastMessage(Object activity, String msg)
	{
		// Activity is itself a Context, so both branches show the same toast; any other object,
		// including null, shows nothing.
		if(activity instanceof Activity)
		{
			Toast.makeText((Activity)activity, msg, Toast.LENGTH_LONG).show();
		}
		else if(activity instanceof Context)
		{
			Toast.makeText((Context)activity, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/*Show Toast On UI Thread*/
	public static void ShowToastOnUiThread(Activity activity, String msg)
	{
		// Can be called from a worker thread; the toast appears when the UI thread runs the posted
		// Runnable.
		activity.runOnUiThread(new Runnable()
		{
			public void run() { 
				Common.ShowToastMessage(activity, msg);
			} 
		});
	}
	
	/*Show message dialog On UI Thread*/
	public static void ShowMessageDialogOnUiThread(Activity activity, String title, String content, float size, int align)
	{
		// Posts to the UI thread because building and showing the dialog must happen there.
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	Common.ShowMessageDialog(activity, title, content, size, align);
		    }
		});
	}
	
	/*Show message dialog On UI Thread*/
	public static void ShowMessageDialogOnUiThreadW(Activity activity, String title, String content, float size, int align)
	{
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	Common.ShowMessageDialogW(activity, title, content, size, align);
		    }
		});
	}
	
	public static boolean copyFile(File srcFile, File dstFile)
	{        
		boolean copySuccess = false;
		
        // Any existing dstFile is overwritten. The result is true only if the whole copy finishes;
        // any exception returns false and may leave a partial destination.
        try (InputStream inStream = new FileInputStream(srcFile);
        	OutputStream outStream = new FileOutputStream(dstFile))
        {
            byte[] buf = new byte[1024];
            int len;
            
            while ((len = inStream.read(buf)) > 0) 
            {
                outStream.write(buf, 0, len);
            }
            
            inStream.close();
            outStream.flush();
            outStream.close();
            
            copySuccess = true;
        }
        catch (Exception e)
        {
            
        }
        
        return copySuccess;
    }
	
	public static boolean isAlpha(String str) 
	{
		char c;
		
		if(TextUtils.isEmpty(str))
		{
			return false;
		}
		
		for(int i=0; i<str.length(); i++)
		{
		    c = str.charAt(i);
		    
		    // Accepts only ASCII A-Z and a-z, so "Abc" is true while "Ab1", "a b" and accented
		    // letters are false; empty or null input is false.
		    if(!((c >= 0x41 && c<=0x5a) || (c >= 0x61 && c<= 0x7a)))
		    {
		        return false;
		    }
		}
		
		return true;
	}
	
	public static boolean isDigit(String str) 
	{
		char c;
		
		if(TextUtils.isEmpty(str))
		{
			return false;
		}
		
		for(int i=0; i<str.length(); i++)
		{
		    c = str.charAt(i);
		    
		    // Accepts only ASCII 0-9, so "-5" and "1.0" are false. Length is unchecked, so a long
		    // digit string can still overflow when parsed as an int.
		    if(!(c >= 0x30 && c <= 0x39 ))
		    {
		        return false;
		    }
		}
		
		return true;
	}
	
	public static boolean isNetworkConnected(Activity activity) 
	{
		boolean result = false;
		
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			 
			// True only when an active network exists and reports connected; any exception leaves
			// the result false.
			if ((activeNetInfo != null) && (activeNetInfo.isConnected()))
			{
				result = true;
			}
			else 
			{
				result = false;
			}
		}
		catch (Exception ex)
		{
			
		}
		return result;
	}
	
	public static boolean isNetworkConnected(Context context) 
	{
		boolean result = false;
		
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			 
			if ((activeNetInfo != null) && (activeNetInfo.isConnected()))
			{
				result = true;
			}
			else 
			{
				result = false;
			}
		}
		catch (Exception ex)
		{
			
		}
		return result;
	}
	
	public static boolean isServiceRunning(Activity activity, Class<?> serviceClass) 
	{
	    ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        // Compares fully qualified class names against each running service and returns on the
	        // first match.
	        if (serviceClass.getName().equals(service.service.getClassName())) 
	        {
	            return true;
	        }
	    }
	    return false;
	}
	
	private static void CreateLogger()
	{
		// Configures log4j only once: every level is written to LogFile, which rolls over at 1 MB
		// and keeps up to 5 backups.
		if(logger == null)
		{
			LogConfigurator logConfigurator = new LogConfigurator();
			logConfigurator.setFileName(LogFile);
			logConfigurator.setRootLevel(Level.ALL);
			logConfigurator.setLevel(PREFS_NAME, Level.ALL);
			logConfigurator.setMaxFileSize(1024 * 1024);
			logConfigurator.setMaxBackupSize(5);
			logConfigurator.configure();
			
			logger = Logger.getLogger("Common");
		}
	}
	
	public static void InfoLog(String message)
	{
		// Each log entry point ensures the logger exists before using it.
		CreateLogger();
		logger.info(message);
	}
	
	public static void WarnLog(String message)
	{
		CreateLogger();
		logger.warn(message);
	}
	
	public static void ErrorLog(String message)
	{
		CreateLogger();
		logger.error(message);
	}
	
	public static String getAppVersion(Activity activity)
	{
		String currentVersion = "";
		
		try 
		{
			// Reads versionName for this app's own package; returns "" if the lookup fails.
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			currentVersion = pInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return currentVersion;
	}
}
