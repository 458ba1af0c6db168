/*
 * Connects the app's screens to a remote HTTP service through Retrofit and to a local database
 * through DbManager, and returns most results through one MyListener as a map, a source string
 * ("live", "local", "LocalDB" or "searched") and an integer mode. Each network request is
 * described by a parameter map: its url, baseurl, api_key and requesttype entries pick the
 * endpoint and verb, those entries are removed, and the remaining entries are sent. The JSON reply
 * is turned into a map by JsonHelper and passed on only for the modes each method accepts. Local
 * methods open a new DbManager on every call, read or write trip plans, favourites, reminders and
 * coordinates, close it in finally, and may then report or reload. Text watchers filter in-memory
 * row lists as the user types, and reminder updates schedule alarms through AlarmManager. The
 * fields dataMap, paramMap and jsonObject are scratch space shared by every callback of one
 * instance.
 */
package com.bravitix.washingtondctransitapp.controller.json;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravitix.washingtondctransitapp.controller.utils.GsonClass;
import com.bravitix.washingtondctransitapp.controller.utils.MyListener;
import com.bravitix.washingtondctransitapp.controller.utils.ServiceGenerator;
import com.bravitix.washingtondctransitapp.controller.utils.Settings;
import com.bravitix.washingtondctransitapp.controller.utils.TimeAlarm;
import com.bravitix.washingtondctransitapp.controller.utils.Utils;
import com.bravitix.washingtondctransitapp.controller.utils.db.DbManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance holds one listener, set through setOnEventListener, and every reporting path calls
 * ml.callback on it. The listener must therefore be set before any method that reports, or that
 * call throws a NullPointerException.
 */
public class JsonPost implements ConstVariable {
	/**
	 * Request code for the chooser started in showFileChooser; the picked file comes back to the
	 * same Activity's onActivityResult under this code.
	 */
	public static final int FILE_SELECT_CODE = 0;
	Context mcontext;
	MyListener ml;
	public static String TAG="Json";
	static String events;
	HashMap<String, Object> dataMap = null;
	HashMap<String, Object> paramMap = null;
	/**
	 * Copy of the last request map taken before url, baseurl and api_key are removed, so the
	 * token-error branch in uploadImage can still read api_key and user_id from it.
	 */
	HashMap<String, Object> recievedMap ;
	Uri recievedUri;
	/**
	 * Filled with putAll on every token error and never cleared, so entries from earlier requests
	 * stay unless a later request overwrites the same keys.
	 */
	HashMap<String, Object> tokenMap =new  HashMap<String, Object>();
	/**
	 * Set to the mode of the upload that last hit a token verification error.
	 */
	int ApiMode;
	JSONObject jsonObject;
	private Utils utils_obj ;
	public JsonPost(Context mContext) {
		this.mcontext = mContext;
		utils_obj = new Utils(mcontext);
	}

	/**
	 * Opens the system picker for any openable content type.
	 */
	public static void showFileChooser(Context mcontext) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// The context is cast to Activity so the result can come back through
		// startActivityForResult; a context that is not an Activity throws ClassCastException
		// here. If no app can handle the intent, only the toast below is shown.
		try {
			((Activity)mcontext).startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(mcontext, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
		}
	}
	/*returns the map stored under the key, or null if there is none*/
	public static HashMap<String, Object> getMap(HashMap<String, Object> dataMap, String key) {
		if (dataMap.get(key) != null) {
			// The unchecked cast throws ClassCastException when the value under the key is not a
			// HashMap.
			return (HashMap<String, Object>) dataMap.get(key);
		}
		return null;
	}

	public void setOnEventListener(MyListener mListener) { this.ml = mListener; }

	/**
	 * Sends one request built from dataParam and reports the parsed reply for selected modes. The
	 * dialog is shown before sending and, for most modes, dismissed when a response or failure
	 * arrives.
	 */
	public void doOperation(final ProgressDialog progressBar, final HashMap<String, Object> dataParam, final int mode) {

		Utils.e("JsonPost54", "send events are >>>" + dataParam.get("url").toString() + dataParam);
		// The copy is taken before the url, baseurl and api_key entries are removed below.
		recievedMap = new HashMap<>();
		recievedMap.putAll(dataParam);
		try {
			if (progressBar != null) {
				progressBar.show();
			}

			Call<ResponseBody> call = null;
			String url = dataParam.get("url").toString();
			Utils.setServiceUrl(dataParam.get("baseurl").toString());
			String apikey = "";
			// api_key is optional here and defaults to an empty string; uploadImage and uploadFile
			// instead require it.
			if(dataParam.containsKey("api_key")) {
				apikey = dataParam.get("api_key").toString();
				dataParam.remove("api_key");
			}
			// These removals change the caller's own map. requesttype is not removed, so it is
			// sent along with the other entries. For example, {url, baseurl, requesttype=get, q}
			// is sent as {requesttype=get, q}.
			dataParam.remove("url");
			dataParam.remove("baseurl");
			Utils.e("JsonPost67", "send events Final >>>" + url + " : " + dataParam);
			// Only get, post and jsonpost are matched, ignoring case. Any other value leaves call
			// null, so enqueue throws, the outer catch logs it, and no listener is called.
			if (dataParam.get("requesttype").toString().equalsIgnoreCase("get")) {

				call = new ServiceGenerator().createService(ServiceApiGet.class).getData(url, dataParam, apikey);//calling dynamic url
			} else if (dataParam.get("requesttype").toString().equalsIgnoreCase("post")) {
				call = new ServiceGenerator().createService(ServiceApiPost.class).getData(url, dataParam, apikey);//calling dynamic url
			} else if (dataParam.get("requesttype").toString().equalsIgnoreCase("jsonpost")) {

				// For jsonpost the remaining entries become one JSON object sent as the body
				// instead of as separate parameters.
				RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(dataParam)).toString());

				call = new ServiceGenerator().createService(ServiceApiJsonPost.class).getData(url, body, apikey);//calling dynamic url
			}

			// Retrofit runs these callbacks on Android's main thread, so the listener is called
			// there.
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
					try{
						// Modes 67 and 68 only log, leaving the dialog as it is; every other mode
						// dismisses it here.
						if (mode == 67) {
							Log.e(TAG, "154 Comment");

						}else if(mode == 68){
							Log.e(TAG, "154 LIKEQUERY");

						}else{
							if (progressBar != null) {
								progressBar.dismiss();
							}
						}
					}catch (Exception e){
						Utils.e(TAG + "238", "Exception==================Exception========Exception");
						e.printStackTrace();
					}
					try {
						Log.e(TAG + "93", "RetroFit2.0 :RetroGetResult: "+String.valueOf(response.body()));
						// Retrofit gives a null body for a non-2xx status, and in that case only a
						// log line follows and the listener is not called.
						if(response.body()!=null) {
							String result = response.body().string();
							JsonHelper jsonHelper = new JsonHelper();
							JSONObject jObject = new JSONObject(result);
							dataMap = jsonHelper.getMapData(jObject);
									// The status key is always overwritten with "success",
									// whatever status the server sent.
									dataMap.put("status","success");
								Log.e(TAG + "95", "RetroFit2.0 :RetroGetResult: " + result);

								// Only these eight modes reach the listener; the reply is parsed
								// for any other mode but then dropped.
								switch (mode) {
									case 4:
										ml.callback(dataMap, "live", mode);
										Log.e("Utils138", "response : " + result);
										break;
									case 0:
										ml.callback(dataMap, "live", mode);
										break;
									case 18:
										ml.callback(dataMap, "live", mode);
										break;
									case 36:
										ml.callback(dataMap, "live", mode);
										break;
									case 109:
										ml.callback(dataMap, "live", mode);
										break;
									case 115:
										ml.callback(dataMap, "live", mode);
										break;
									case 123:
										ml.callback(dataMap, "live", mode);
										break;
									case 126:
										ml.callback(dataMap, "live", mode);
										break;
									default:
										break;
								}

								// The shared field is cleared so a later response does not see
								// this map.
								dataMap = null;

						}else{
							Log.e("Utils186", "response null");
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					Utils.e(TAG + "209", "Exception==================Exception===================Exception"+t.getMessage());
					try {
						if (progressBar != null) {
							progressBar.dismiss();
						}
					}catch (Exception e){}
				}
			});

		}catch (Exception ee){
			ee.printStackTrace();
			Utils.e(TAG + "214", "Exception==================Exception===================Exception");

		}
	}

	/**
	 * Uploads the file behind uri as one multipart part, parses the JSON reply by its status
	 * field, and reports modes 2 and 62.
	 */
	public void uploadImage(final Uri uri, final ProgressDialog progressBar,final HashMap<String, Object> param,final int mode){
		recievedMap = new HashMap<>();
		recievedMap.putAll(param);
		recievedUri = uri;
		String url = param.get("url").toString();
		Utils.setServiceUrl(param.get("baseurl").toString());
		UploadImage service =
				new ServiceGenerator().createService(UploadImage.class);

		// The URI's path is used directly as a local file path; the file itself is read when the
		// request body is written.
		File file = new File(uri.getPath());
		Utils.e(TAG + " 251", "param: " + param);
		RequestBody requestFile =
				RequestBody.create(MediaType.parse("image/*"), file);
		MultipartBody.Part body;
		// Mode 62 sends the part under the name "file" and every other mode under "image".
		if(mode==62)
			body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
		else
			body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
		// The caller's map loses baseurl and url; the api_key entry must be present, because the
		// call below reads it without a check and throws a NullPointerException otherwise.
		param.remove("baseurl");
		param.remove("url");
		Utils.e("Utils4211", ""+param);
		if (progressBar != null) {
			progressBar.show();
		}

		Call<ResponseBody> call = service.upload(url,param.get("api_key").toString(),body);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call,
			                       Response<ResponseBody> response) {
				try {
					System.out.println(TAG + " 282: response"+String.valueOf(response.body()));
					if(response.body()!=null) {
						String result = response.body().string();
						System.out.println(TAG + " 285"+result);
						Log.e(TAG + "213", "response------------------>" + result);
						try {
							jsonObject = new JSONObject(result);
						} catch (JSONException e) {
							// A body that is not JSON reaches no listener, as a failed request does.
							e.printStackTrace();
							return;
						}
						// optString gives an empty string when status is absent, which matches
						// neither branch and only logs.
						String status = jsonObject.optString("status");
						if(status.equalsIgnoreCase("success")){
							JsonHelper helper = new JsonHelper();
							dataMap = helper.getMapData(jsonObject);
						}else if(status.equalsIgnoreCase("error")){
							// On a token error dataMap is not assigned, so the listener below
							// receives whatever the shared field holds, which is null unless
							// another response has just set it.
							if(jsonObject.optString("message").equalsIgnoreCase("Token verification error")) {
								Log.e("Utils169", "error-- " + jsonObject);
								ApiMode=mode;
								// The original request's api_key and user_id must be present, or
								// toString throws and the outer catch logs it; the finally block
								// still dismisses the dialog.
								tokenMap.putAll(recievedMap);
								// parameters for a token renewal request; they are built but not sent
								HashMap<String, Object> parametres = new HashMap<>();
								parametres.put("baseurl", Settings.BASE_URL + "token/");
								parametres.put("url", "renew");
								parametres.put("api_key", tokenMap.get("api_key").toString());
								parametres.put("user_id", tokenMap.get("user_id").toString());
								parametres.put("requesttype", "post");
							}else{
								JsonHelper helper = new JsonHelper();
								// For other errors the whole body is converted with jsonToMap
								// rather than getMapData.
								dataMap = helper.jsonToMap(result);
							}
						}else{
							Log.e("228", "response "+result);
						}

						// Only modes 2 and 62 are reported; the listener runs even when dataMap
						// was left null by the branches above.
						switch (mode) {

			            			case 2:
				            					ml.callback(dataMap, "live", mode);
				            					Log.e("236", "response : "+result);

						            		break;

		            	case 62:

			            				ml.callback(dataMap, "live", mode);
										Log.e("UtilsGetStreams133", "response : " + result);

			            		break;

			            				default:
				            					break;
			            				}
		                        dataMap = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// This finally block also runs after the return taken for a non-JSON body, so
					// the dialog is always dismissed once a response arrives.
					if (progressBar != null) {
						progressBar.dismiss();
					}
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.e("Upload error:", t.getMessage()+" ");
				if (progressBar != null) {
					progressBar.dismiss();
				}
			}
		});
	}


	/**
	 * Uploads a file as a multipart part named "file" and reports modes 3 and 62 with the parsed
	 * reply.
	 */
	public void uploadFile(File file, final ProgressDialog progressBar, final HashMap<String, Object> param, final int mode){
		Utils.e(TAG+"266",""+param);
		Utils.setServiceUrl(param.get("baseurl").toString());
		String url = param.get("url").toString();
		FileUploadService service =
				new ServiceGenerator().createService(FileUploadService.class);

		RequestBody requestFile =
				RequestBody.create(MediaType.parse("multipart/form-data"), file);

		// MultipartBody.Part is used to send also the actual file name
		MultipartBody.Part body =
				MultipartBody.Part.createFormData("file", file.getName(), requestFile);
		param.remove("baseurl");
		param.remove("url");
		Utils.e(TAG+"297",""+param);

		if (progressBar != null) {
			progressBar.show();
		}
		// api_key is read without a check, and baseurl and url have already been removed from the
		// caller's map.
		Call<ResponseBody> call = service.upload(url,param.get("api_key").toString(),body);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call,
			                       Response<ResponseBody> response) {
				try {
					System.out.println(TAG+"290"+String.valueOf(response.body()));
					if(response.body()!=null) {
						String result = response.body().string();
						System.out.println(TAG+"293"+String.valueOf(response.body()));
						Log.e(TAG+"294", "response------------------>" + String.valueOf(response.body()));
						try {
							jsonObject = new JSONObject(result);
						} catch (JSONException e) {
							// A body that is not JSON reaches no listener, as a failed request does.
							e.printStackTrace();
							return;
						}
						// On any status other than success dataMap is left as it is, so the
						// listener below receives the shared field's current value, usually null.
						if(jsonObject.optString("status").equalsIgnoreCase("success")){
							JsonHelper helper = new JsonHelper();
							dataMap = helper.getMapData(jsonObject);
						}else{
							Log.e("228", "response "+result);
						}

						switch (mode) {

			            			case 3:
				            					ml.callback(dataMap, "live", mode);
				            					Log.e("236", "response : "+result);

						            		break;

		            		case 62:
				            					ml.callback(dataMap, "live", mode);

				            					Log.e("236", "response : "+result);

			            		break;

			            				default:
				            					break;
			            				}
		                        dataMap = null;

					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}finally{
					if (progressBar != null) {
						progressBar.dismiss();
					}
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				if (progressBar != null) {
					progressBar.dismiss();
				}
				Log.e("Upload error:", t.getMessage());
			}
		});
	}

	/*Search listener on the edit text*/
	public TextWatcher textWatcher(final EditText AutoEdit, final int mode, final HashMap<String, Object> searchMap){

		// On each text change the trimmed text is measured. In mode 1, text of at most one
		// character reports null with "local".
		TextWatcher textwatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// A new parameter map is built on every change and dropped at the end, so entries
				// never carry over between keystrokes.
				paramMap = new HashMap<>();
				if (searchMap != null)
					paramMap.putAll(searchMap);

				Utils.e(TAG + "421", paramMap  + "searchMap : "+AutoEdit.getText().toString());

				// The length test uses the lowercased copy, while the search value keeps the
				// user's case: "  Ab " gives name "ab" and name1 "Ab".
				String name = AutoEdit.getText().toString().trim().toLowerCase();
				String name1 = AutoEdit.getText().toString().trim();

				Utils.e( "Utils2671", "mode : "+mode);

				// "a" (length 1) takes this branch and reports null for mode 1; "ab" (length 2)
				// goes to the else branch.
				if(name.length()<=1){
					Utils.e(TAG+"442","mcontext : ");
					try {

						if(mode == 1) {
							ml.callback(null, "local", mode);

						}

					}catch (Exception e){
						e.printStackTrace();
					}
				}else {
					if (name.length() > 1) {
						try {

							// For mode 1 the search text is only put into paramMap, which is set
							// to null below and reaches no listener.
							if(mode == 1){

								try{
									paramMap.put("search", name1);
								}catch (Exception e){
									e.printStackTrace();
									Utils.e(TAG+"464", "Exception=============Exception=============Exception");
								}
							}


						}catch (Exception e){
							e.printStackTrace();
							Utils.e(TAG+"464", "Exception=============Exception=============Exception");
						}
					}
				}

				Utils.e(TAG+"464", "Length"+name.length());
				paramMap=null;


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {

			}
		};


		// The watcher is attached only when the field exists and is visible, but it is returned
		// either way, so the caller can attach it later.
		if (AutoEdit != null && AutoEdit.getVisibility() == View.VISIBLE)
			AutoEdit.addTextChangedListener(textwatcher);

		return textwatcher;
	}

	/**
	 * Same pattern, but text of any length is filtered against fromList for modes 1 and 14. Empty
	 * text after trimming reports null with "local" for those modes.
	 */
	public TextWatcher textWatcher(final EditText AutoEdit, final int mode, final HashMap<String, Object> searchMap,final ArrayList<HashMap<String, Object>> fromList){

		TextWatcher textwatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				paramMap = new HashMap<>();
				if (searchMap != null)
					paramMap.putAll(searchMap);

				Utils.e(TAG + "421", paramMap  + "searchMap : "+AutoEdit.getText().toString());

				String name = AutoEdit.getText().toString().trim().toLowerCase();

				Utils.e( "Utils2671", "mode : "+mode);

				// Only text that is empty after trimming takes this branch; a single character is
				// already searched.
				if(name.length()<1){
					Utils.e(TAG+"442","mcontext : ");
					try {

						if(mode == 1) {
							ml.callback(null, "local", mode);
						}else if(mode == 14){
							ml.callback(null, "local", mode);
						}

					}catch (Exception e){
						e.printStackTrace();
					}
				}else {
					if (name.length() > 0) {
						try {

							if(mode == 1){

								Utils.e(TAG + "457", "name" +name);

								try{
									// With a list present, the searchMap entries are cleared so
									// the result map holds only "data". Without a list, those
									// entries stay and "data" is null.
									if(fromList!=null)
										paramMap.clear();

									if(fromList!=null)
										paramMap.put("data", getSearchedData(name, fromList, mode));
									else
										paramMap.put("data", null);

									// The listener receives the filtered rows under "data" with
									// source "searched". fromList is the list captured when the
									// watcher was made, so later changes to that same list object
									// are searched too.
									ml.callback(paramMap, "searched", mode);
								}catch (Exception e){
									e.printStackTrace();
									Utils.e(TAG+"464", "Exception=============Exception=============Exception");
								}
							}else if(mode == 14){

								Utils.e(TAG + "676", "name" +name);

								try{
									if(fromList != null)
										paramMap.clear();
									Utils.e(TAG + "676", "fromList : " +fromList);
									if(fromList != null) {
										Utils.e(TAG + "682", "fromList" +fromList);
										paramMap.put("data", getSearchedData(name, fromList, mode));
									}else
										paramMap.put("data", null);

									ml.callback(paramMap, "searched", mode);
								}catch (Exception e){
									e.printStackTrace();
									Utils.e(TAG+"464", "Exception=============Exception=============Exception");
								}
							}


						}catch (Exception e){
							e.printStackTrace();
							Utils.e(TAG+"464", "Exception=============Exception=============Exception");
						}
					}
				}

				Utils.e(TAG+"464", "Length"+name.length());
				paramMap=null;


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {

			}
		};


		if (AutoEdit != null && AutoEdit.getVisibility() == View.VISIBLE)
			AutoEdit.addTextChangedListener(textwatcher);

		return textwatcher;
	}

	/**
	 * Returns the rows of fromList that match name for the given mode.
	 */
	public ArrayList<HashMap<String,Object>> getSearchedData(String name, ArrayList<HashMap<String, Object>> fromList, int mode){
		ArrayList<HashMap<String,Object>> filteredList = new ArrayList<>();

		Utils.e("JsonPost741",""+fromList);
		// Matching is a case-insensitive substring test. Kept rows are the same map objects as in
		// fromList, not copies. A row that throws, such as a null entry, is logged and skipped, and
		// the loop goes on.
		for(int i = 0; i<fromList.size(); i++) {
			HashMap<String, Object> data = fromList.get(i);
			try{

				// The fields are tried in a fixed order: RouteID, DirectionText, tag, Name, id,
				// DisplayName, StopName, StopID, LineCode. The first non-null field containing the
				// text decides, and a row is kept only if mode is in that field's set. With mode
				// 14, query "d", RouteID "D80" and Name "Downtown", RouteID matches first, 14 is
				// not in {1, 72}, and the row is dropped without Name being checked.
				if (data.get("RouteID") != null && data.get("RouteID").toString().toLowerCase().contains(name.toLowerCase())) {
					// contains the substring

					if((mode == 1) || (mode == 72)){
						// adding into another list
						filteredList.add(data);

					}

				}else if(data.get("DirectionText") != null && data.get("DirectionText").toString().toLowerCase().contains(name.toLowerCase())){

					if((mode == 1) || (mode == 14) || (mode == 72) || (mode == 6) || (mode == 19)){
						// adding into another list
						filteredList.add(data);

					}

				}else if(data.get("tag") != null && data.get("tag").toString().toLowerCase().contains(name.toLowerCase())){

					if((mode == 6) || (mode == 19)){
						// adding into another list
						filteredList.add(data);

					}

				}else if(data.get("Name") != null && data.get("Name").toString().toLowerCase().contains(name.toLowerCase())){
					if((mode == 1) || (mode == 14) || (mode == 72) || (mode == 6) || (mode == 19)){
						// adding into another list
						filteredList.add(data);

					}

				}else if(data.get("id") != null && data.get("id").toString().toLowerCase().contains(name.toLowerCase())){
					if((mode == 14) || (mode == 6) || (mode == 19)){
						// adding into another list
						filteredList.add(data);

					}
				}else if(data.get("DisplayName") != null && data.get("DisplayName").toString().toLowerCase().contains(name.toLowerCase())){
					if((mode == 1) || (mode == 14) || (mode == 72) || (mode == 6) || (mode == 19)){
						// adding into another list
						filteredList.add(data);

					}
				}else if(data.get("StopName") != null && data.get("StopName").toString().toLowerCase().contains(name.toLowerCase())){

					if((mode == 1) || (mode == 14)){
						// adding into another list
						filteredList.add(data);
					}

				}else if(data.get("StopID") != null && data.get("StopID").toString().toLowerCase().contains(name.toLowerCase())){

					if((mode == 1) || (mode == 14)){
						// adding into another list
						filteredList.add(data);
					}

				}else if(data.get("LineCode") != null && data.get("LineCode").toString().toLowerCase().contains(name.toLowerCase())){
					if((mode == 1 || mode == 14) || (mode == 72) || (mode == 6) || (mode == 19)){
						// adding into another list
						filteredList.add(data);

					}
				}
			} catch (Exception e){
				Utils.e(TAG+"704", "Exception==================Exception=========================Exception");
				e.printStackTrace();
			}
		}

		Utils.e(TAG + "706", "filteredList"+filteredList);
		return filteredList;
	}

	/**
	 * Reads the trip plans selected by date into maps keyed by column name, and for mode 7 reports
	 * them under "details".
	 */
	public void getTripPLan(final String date, final int mode){
		List<HashMap<String, Object>> tmpList = new ArrayList<HashMap<String, Object>>();
		DbManager dbplace = null;
		Cursor placec = null;

		try {

			Log.e("639", "date " +date);

			dbplace = new DbManager(mcontext);
			dbplace.CreateDataBase();
			dbplace.open();
			placec = dbplace.getTripPlanList(date);

			Log.e("getcountry651", "size of i"+mode);

			// An empty cursor skips the loop and leaves tmpList empty.
			if (placec.moveToFirst()) {
				do {

					HashMap<String, Object> tmpMap = new HashMap<String, Object>();

					String id = DbManager.GetColumnValue(placec, "id");
					String creationdate = DbManager.GetColumnValue(placec, "creation_date");
					String Direction = DbManager.GetColumnValue(placec, "Direction");
					String direction_tag = DbManager.GetColumnValue(placec, "direction_tag");
					String route_title = DbManager.GetColumnValue(placec, "route_title");
					String ROUTE_TAG = DbManager.GetColumnValue(placec, "route_tag");
					String from_place_name = DbManager.GetColumnValue(placec, "from_stop_title");
					String to_place_name = DbManager.GetColumnValue(placec, "to_stop_title");
					String from_place_tag = DbManager.GetColumnValue(placec, "from_stop_tag");
					String from_lat = DbManager.GetColumnValue(placec, "from_lat");
					String from_lon = DbManager.GetColumnValue(placec, "from_long");
					String to_place_id = DbManager.GetColumnValue(placec, "to_stop_title");
					String plan_date = DbManager.GetColumnValue(placec, "plan_date");
					String plan_time = DbManager.GetColumnValue(placec, "plan_time");
					String to_Lat = DbManager.GetColumnValue(placec, "to_lat");
					String to_Lon = DbManager.GetColumnValue(placec, "to_long");


					tmpMap.put("id", id);
					tmpMap.put("creation_date", creationdate);
					tmpMap.put("Direction", Direction);
					tmpMap.put("direction_tag", direction_tag);
					tmpMap.put("route_title", route_title);
					tmpMap.put("route_tag", ROUTE_TAG);
					tmpMap.put("from_stop_title", from_place_name);
					tmpMap.put("to_stop_title", to_place_name);
					tmpMap.put("from_stop_tag", from_place_tag);
					tmpMap.put("from_lat", from_lat);
					tmpMap.put("from_long", from_lon);
					tmpMap.put("to_stop_title", to_place_id);
					tmpMap.put("plan_date", plan_date);
					tmpMap.put("plan_time", plan_time);
					tmpMap.put("to_lat", to_Lat);
					tmpMap.put("to_long", to_Lon);


					tmpList.add(tmpMap);

				} while (placec.moveToNext());
				Log.e("830", "tmpList-->"+tmpList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (placec != null) {
				placec.close();
			}
			if (dbplace != null) {
				dbplace.close();
			}

			// This report runs in finally, so it fires even when opening or reading failed,
			// carrying the rows read so far, possibly none. It runs on the caller's thread before
			// the method returns.
			if(mode == 7){
				// attach the datas with hash map
				HashMap<String, Object> tmpMap = new HashMap<String, Object>();
				tmpMap.put("details", tmpList);
				Log.e("826", "tmpMap-->"+tmpMap);
				try {
					ml.callback(tmpMap, "LocalDB", mode);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					Log.e("826", "Errors----------------Errors----------------Errors"+tmpMap);
				}
			}

		}


	}
	/**
	 * Reads favourite rows for the category passed as date; deleteFavourite passes "Recent" or
	 * "Stop". For mode 113 it reports the decoded rows and their tags.
	 */
	public void getFavourites(final String date, final int mode){
		List<HashMap<String, Object>> tmpList = new ArrayList<HashMap<String, Object>>();
		List<String> tagList = new ArrayList<String>();
		DbManager dbplace = null;
		Cursor placec = null;

		try {

			Log.e("639", "date " +date);

			dbplace = new DbManager(mcontext);
			dbplace.CreateDataBase();
			dbplace.open();
			placec = dbplace.getFavouriteList(date);

			Log.e("getcountry651", "size of i"+mode);

			if (placec.moveToFirst()) {
				do {

					String data = DbManager.GetColumnValue(placec, "data");
					String tag = DbManager.GetColumnValue(placec, "tag");

					// Each row's data column holds a serialized map that GsonClass turns back into
					// a HashMap.
					tmpList.add((new GsonClass()).deSerializeHashMap(data));
					// Tags are collected only for the "Stop" category, compared ignoring case, so
					// taglist is empty for other categories.
					if(date.equalsIgnoreCase("Stop"))
						tagList.add(tag);


				} while (placec.moveToNext());
				Log.e("916", "tmpList-->"+tmpList);
				Log.e("917", "tagList-->"+tagList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (placec != null) {
				placec.close();
			}
			if (dbplace != null) {
				dbplace.close();
			}

			// Reported from finally, so a failed read still calls the listener, with whatever
			// lists were filled.
			if(mode == 113){
				// attach the datas with hash map
				HashMap<String, Object> tmpMap = new HashMap<String, Object>();
				tmpMap.put("details", tmpList);
				tmpMap.put("taglist", tagList);
				Log.e("938", "tmpMap-->"+tmpMap);
				try {
					ml.callback(tmpMap, "local", mode);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					Log.e("943", "Errors----------------Errors----------------Errors"+tmpMap);
				}
			}

		}


	}

	/**
	 * Returns the coordinates stored for position and name as a map with keys "Lat" and "Lon", the
	 * latter read from the "long" column.
	 */
	public HashMap<String, Object> getLatLong(final String position, final String name){
		Cursor placec = null;
		DbManager dbplace = null;

		HashMap<String, Object> tmpMap = null;
		try {

			Log.e("639", "name " +name + " : " +position);

			dbplace = new DbManager(mcontext);
			dbplace.CreateDataBase();
			dbplace.open();
			placec = dbplace.getlatLong(position, name);
			if (placec.moveToFirst()) {
				do {

					// A new map is made for each row, so with several rows only the last row's
					// coordinates are returned.
					tmpMap = new HashMap<String, Object>();

					String lat = DbManager.GetColumnValue(placec, "Lat");
					String lon = DbManager.GetColumnValue(placec, "long");

					tmpMap.put("Lat", lat);
					tmpMap.put("Lon", lon);


				} while (placec.moveToNext());
				Log.e("916", "tmpMap-->"+tmpMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (placec != null) {
				placec.close();
			}
			if (dbplace != null) {
				dbplace.close();
			}

		}

		// Null when the cursor is empty or any step threw.
		return tmpMap;

	}

	/**
	 * Returns the reminders matching date, msg and mode as maps keyed by column name.
	 */
	public List<HashMap<String, Object>> getReminderData(final String date, final String msg, final int mode){
		Cursor		reminder = null;
		DbManager dbgetnoty =null;
		try {

			Log.e("758", "date " +date);

			dbgetnoty = new DbManager(mcontext);
			dbgetnoty.CreateDataBase();
			dbgetnoty.open();
			reminder = dbgetnoty.getReminderListSpcfc(date, msg, mode);

			List<HashMap<String, Object>> reminderList = new ArrayList<HashMap<String, Object>>();

			Log.e("getcountry651", "size of i"+mode);

			if (reminder.moveToFirst()) {
				do {

					HashMap<String, Object> tmp = new HashMap<String, Object>();


					String start_d = DbManager.GetColumnValue(reminder, "start_d");
					String start_t = DbManager.GetColumnValue(reminder, "start_t");
					String end_d = DbManager.GetColumnValue(reminder, "end_d");
					String end_t = DbManager.GetColumnValue(reminder, "end_t");

					String message =  DbManager.GetColumnValue(reminder, "message");
					String DirectionText =  DbManager.GetColumnValue(reminder, "DirectionText");
					String creation_date =  DbManager.GetColumnValue(reminder, "creation_date");

					String id = DbManager.GetColumnValue(reminder, "id");
					String st_notification_id = DbManager.GetColumnValue(reminder, "st_notification_id");
					String nd_notification_id = DbManager.GetColumnValue(reminder, "nd_notification_id");

					tmp.put("start_d", start_d);
					tmp.put("start_t", start_t);
					tmp.put("end_d", end_d);
					tmp.put("end_t", end_t);
					tmp.put("message", message);

					tmp.put("DirectionText", DirectionText);
					tmp.put("creation_date", creation_date);
					tmp.put("id", id);
					tmp.put("st_notification_id", st_notification_id);
					tmp.put("nd_notification_id", nd_notification_id);
					Log.e("getcountry803", "size of tmp"+tmp);
					reminderList.add(tmp);


				} while (reminder.moveToNext());
			}
			Log.e("getcountry808", "size of reminderList"+reminderList);

			// The list is returned from inside try; the cursor and database are still closed by
			// finally before the caller gets it.
			return reminderList;
		} catch (Exception e) {
			// On an exception the method returns null, which callers must tell apart from an empty
			// list meaning no rows.
			e.printStackTrace();
			Log.e("804", "Exception======================Exception================Exception : ");
		} finally {
			if (reminder != null) {
				reminder.close();
			}
			if (dbgetnoty != null) {
				dbgetnoty.close();
			}
		}return null;
	}


	/**
	 * Deletes the plan whose id is in deletevalues; a map without "id" throws inside try, and the
	 * error is only printed.
	 */
	public void deletePlans(final HashMap<String, Object> deletevalues, final int mode, final JsonPost json){
		DbManager dbgetnoty =null;
		try {
			Log.e("756", "id " +deletevalues.get("id"));
			dbgetnoty = new DbManager(mcontext);
			dbgetnoty.CreateDataBase();
			dbgetnoty.open();
			dbgetnoty.deletePlans(deletevalues.get("id").toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if(mode == 50){

				Log.e("743", "NotificationsCalLocal : "+mode);
				Calendar now = Calendar.getInstance();
				// Today's date is written as the date picker writes plan dates: the month counted
				// from 1 and no part padded, so the fifth day of the third month gives
				// "<year>-3-5". This reload runs in finally, so it happens even when the delete
				// failed. It reports through the json instance's listener with mode 7.
				json.getTripPLan(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH), 7);

			}
			if (dbgetnoty != null) {
				dbgetnoty.close();
			}

		}
	}

	/**
	 * Deletes a favourite by the StopID entry and type, then for modes 47 and 50 reloads the
	 * matching category through json.
	 */
	public void deleteFavourite(HashMap<String, Object> deletevalues, final int mode, final JsonPost json, final String type) {
		DbManager dbgetnoty =null;
		try {
			Log.e("756", "id " +deletevalues.get("tag"));
			dbgetnoty = new DbManager(mcontext);
			dbgetnoty.CreateDataBase();
			dbgetnoty.open();
			// The key used for the delete is StopID, not the tag that is logged above.
			dbgetnoty.deleteFavourites(deletevalues.get("StopID").toString(), type);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Both reloads report with mode 113 through the json instance's listener and run from
			// finally, so they also run after a failed delete.
			if(mode == 47){

				Log.e("743", "NotificationsCalLocal : "+mode);
				json.getFavourites("Recent", 113);


			}else if(mode == 50){

				Log.e("743", "NotificationsCalLocal : "+mode);
				json.getFavourites("Stop", 113);


			}
			if (dbgetnoty != null) {
				dbgetnoty.close();
			}

		}
	}

	/**
	 * Passes the clicked row to the listener unchanged with source "live" for the listed modes;
	 * each listener exception is only printed.
	 */
	public void getClikedData(final HashMap<String, Object> data, final int mode) {
		switch (mode) {
			case 1:
				try {
					Utils.e("1031", "RoutDirectionS " + data);
					ml.callback(data, "live", mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 6:
				try {
					Utils.e("1010", "RoutDirectionF " + data);
					ml.callback(data, "live", mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 19:
				try {
					Utils.e("1014", "RoutDirectionS " + data);
					ml.callback(data, "live", mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 55:
				try {
					Utils.e("974", "BOUNDMODE " + data);
					ml.callback(data, "live", mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 92:
				try {
					Utils.e("1031", "RoutDirectionS " + data);
					ml.callback(data, "live", mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 109:
				try {
					Utils.e("1204", "SUBWAY " + data);
					ml.callback(data, "live", mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 116:
				try {
					Utils.e("1204", "SUBWAY " + data);
					ml.callback(data, "live", mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 72:
				try {
					Utils.e("1006", "ROUTEDIRECTION " + data);
					ml.callback(data, "live", mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 73:
				try {
					Utils.e("1027", "RoutDirectionS " + data);
					ml.callback(data, "live", mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;

			// Any other mode is ignored without a call.
			default:
				return;
		}


	}

	/**
	 * Saves the reminder, then schedules one alarm for its start and one for its end. The
	 * scheduling is in finally, so it runs even if the database update failed.
	 */
	public void updateReminder(final HashMap<String, Object> Reminder, final int mode){
		DbManager dbhan = null;
		try {
			Log.e("797", "id " +Reminder);
			dbhan = new DbManager(mcontext);
			dbhan.CreateDataBase();
			dbhan.open();
			dbhan.updateReminders(Reminder);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{

			// alarms for the start and the end of the reminder
			Log.e("1050", "getCalDate : "+Utils.getCalDate(Reminder.get("start_d").toString().trim(), 1));
			// The date is converted with Utils.getCalDate and Utils.getFormattedDate;
			// SendNotification splits its input on "-" into five numbers, so the converted string
			// must have that shape.
			String date = Utils.getFormattedDate(mcontext, Utils.getCalDate(Reminder.get("start_d").toString().trim(), 1)+" "+ Reminder.get("start_t").toString(), Utils.localFormat, Utils.alarmFormat);

			String ndDate = Utils.getFormattedDate(mcontext, Utils.getCalDate(Reminder.get("end_d").toString().trim(), 1) +" "+ Reminder.get("end_t").toString(), Utils.localFormat, Utils.alarmFormat);

			// The ids are cast to Long, so they must be stored as Long objects; an Integer there
			// throws ClassCastException.
			SendNotification(date, (Long) Reminder.get("st_notification_id"));

			SendNotification(ndDate, (Long) Reminder.get("nd_notification_id"));

			if (dbhan != null) {
				dbhan.close();
			}
		}
	}

	/**
	 * Inserts the trip plan and, for mode 48, reports null with source "local" once the attempt is
	 * over, whether or not it succeeded.
	 */
	public void insertTripPlan(final HashMap<String, Object> trip, final int mode){
		DbManager dbhan = null;
		try {
			Log.e("838", "id " +trip);
			dbhan = new DbManager(mcontext);
			dbhan.CreateDataBase();
			dbhan.open();
			dbhan.setTripPlan(trip);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(mode == 48){
				try {
					ml.callback(null, "local", mode);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			}
			if (dbhan != null) {
				dbhan.close();
			}
		}
	}

	/**
	 * Inserts a favourite under type and, for mode 49, reports null with source "local" after the
	 * attempt, even a failed one.
	 */
	public void insertFavourite(final HashMap<String, Object> favData, final int mode, final String type){
		DbManager dbhan = null;
		try {
			Log.e("838", "id " +favData);
			dbhan = new DbManager(mcontext);
			dbhan.CreateDataBase();
			dbhan.open();
			dbhan.setFavourite(favData, type);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(mode == 49){
				try {
					ml.callback(null, "local", mode);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			}

			if (dbhan != null) {
				dbhan.close();
			}
		}
	}

	/*dateFormat is "year-month-day-hour-minute"*/
	public void SendNotification(String dateFormat, long id) {


		// Parses a string of five dash-separated numbers into a Calendar and schedules a broadcast
		// to TimeAlarm at that moment.
		Utils.e("969", "SendNotification date   :   "+dateFormat);
		Calendar c = Calendar.getInstance();

		// Fewer than five fields throw ArrayIndexOutOfBoundsException, and a non-numeric field
		// throws NumberFormatException; both reach the caller.
		c.set(Calendar.YEAR, Integer.parseInt(dateFormat.split("-")[0]));
		c.set(Calendar.MONTH, Integer.parseInt(dateFormat.split("-")[1]));
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateFormat.split("-")[2]));
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateFormat.split("-")[3]));
		c.set(Calendar.MINUTE, Integer.parseInt(dateFormat.split("-")[4]));
		// Seconds are zeroed so the alarm lands on the minute; milliseconds keep the current
		// time's value.
		c.set(Calendar.SECOND, 0);

		Intent alarmIntent = new Intent(mcontext, TimeAlarm.class);
		// The request code is the id cast to int, which is what tells one reminder's alarms apart:
		// scheduling the same id again reuses its pending intent and replaces the earlier alarm.
		PendingIntent pending = PendingIntent.getBroadcast(mcontext, (int)id, alarmIntent, PendingIntent.FLAG_ONE_SHOT);

		AlarmManager alarm =  (AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE);

		// With RTC the alarm uses wall-clock time and does not wake a sleeping device; it is
		// delivered when the device next wakes.
		alarm.set(AlarmManager.RTC, c.getTimeInMillis(), pending);


	}

}
