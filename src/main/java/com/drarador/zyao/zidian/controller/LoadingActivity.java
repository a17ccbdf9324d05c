/*
 * Runs one network request chosen by the "tag" extra and shows progress until the answer arrives.
 * onCreate reads username, password and tag from the intent: tag 0 logs in, 1 and 5 search, 2
 * submits a suggestion, 3 registers and 4 checks the app version. For some tags, username and
 * password carry other values. HttpRequest delivers the outcome to ResponseHandler, which hides
 * the loading toast and passes the body or exception to onQueryResult. That method parses the
 * JSON, acts on it by requestTag and finishes the activity unless it threw; search results land in
 * the App singleton's image URL and message lists.
 */
package com.drarador.zyao.zidian.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.callback.LoadCallback;
import com.drarador.zyao.zidian.util.AppUtils;
import com.drarador.zyao.zidian.util.HttpRequest;
import com.drarador.zyao.zidian.util.MessageToast;
import com.drarador.zyao.zidian.util.NetworkChecker;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class LoadingActivity extends Activity implements LoadCallback {

	private String username;
	private String password;
	/**
	 * Set once in onCreate; both the loading text and the branch taken in onQueryResult depend on
	 * it.
	 */
	private int requestTag = 0;

	/**
	 * Holds the activity weakly; if it has been collected, the reply is dropped and a generic
	 * error toast is shown on the application context.
	 */
	private static class ResponseHandler extends Handler {
		private final WeakReference<LoadingActivity> activityRef;

		public ResponseHandler(LoadingActivity activity) {
			activityRef = new WeakReference<LoadingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object responseObject = null;
			Bundle bundle = msg.getData();
			LoadCallback loadListener = activityRef.get();
			if (loadListener != null) {
				// Loading is hidden before the what check, so even an unknown what that returns
				// early leaves no toast behind.
				loadListener.showLoading(false);
				// what: 1 carries the response body, 0 an I/O failure
				switch (msg.what) {
					case 1:
						responseObject = bundle.getString("Response");
						break;
					case 0:
						responseObject = bundle
								.getSerializable("IOException");
						break;
					default:
						return;
				}

				// A missing "Response" string gives null, which onQueryResult treats like a
				// failure.
				loadListener.onQueryResult(responseObject);
				return;
			}

			MessageToast.makeText(App.getInstance().getApplicationContext(),
					"系统错误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends a GET with no body; the reply arrives in onQueryResult under tag 4.
	 */
	public void checkVersion() {
		showLoading(true);
		ResponseHandler handler = new ResponseHandler(this);
		HttpRequest request = HttpRequest.create(this);
		request.setUrl("https://www.dictionary-service.example/rest/app/version");
		request.setMethod(HttpRequest.HttpMethod.GET);
		request.setHandler(handler);
		request.send();
	}

	/**
	 * Starts the download only when NetworkChecker reports a network; otherwise it shows the
	 * network hint.
	 */
	public void downloadUpdate() {
		NetworkChecker checker = NetworkChecker.getInstance(getApplicationContext());
		if ( checker.isNetworkAvailable() )
			AppUtils.downloadApk(getApplicationContext(),
					"https://www.dictionary-service.example/sites/default/files/zidian-app-release.apk",
					"更新启功字汇", "启功字汇");
		else
			NetworkChecker.getInstance(getApplicationContext()).showNetworkHint();
	}

	/**
	 * Both shared lists are cleared first, so old results never mix with new ones. Any parse
	 * failure, for example a missing "imageUrlss" array, is only printed and leaves the lists
	 * empty or partly filled.
	 */
	public void saveSearchResults(JSONObject response) {
		try {
			App.getInstance().getImageUrls().clear();
			App.getInstance().getMessages().clear();
			JSONArray ary = response.getJSONArray("imageUrlss");
			for (int i = 0; i < ary.size(); ++i) {
				String imageString = ary.get(i).toString();
				App.getInstance().getImageUrls().add(imageString);
			}
			// A message of "a,b" becomes two entries, "a" and "b".
			String[] messageParts = response.getString("message").split(",");
			for (String string : messageParts)
				App.getInstance().getMessages().add(string);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void showLoading(Boolean isLoading) {
		if (isLoading) {
			String intro = "加载中......";
			if(requestTag == 0)
				intro = "登陆中......";
			else if (requestTag == 1)
				intro = "查询中......";
			else if (requestTag == 2)
				intro = "提交中......";
			MessageToast.makeText(this, intro, Toast.LENGTH_LONG).show();
			TextView textView = (TextView) findViewById(R.id.info);
			textView.setText(intro);
		}
		else
			MessageToast.dismiss();
	}

	@Override
	public void onQueryResult(Object obj) {
		try {
			// A null response or an I/O failure is reported as a network login failure, whatever
			// the tag.
			if (!(obj instanceof String)) {
				MessageToast.makeText(this,
						"由于网络问题登陆失败，请重试",
						Toast.LENGTH_LONG).show();
			} else {
				String response = (String) obj;
				JSONObject jo = JSON.parseObject(response);
				// Tags 0 and 3 share the login and register reply. On success the user is stored
				// in App and the login or register activity held there is finished; on failure the
				// server's message is shown.
				if(requestTag == 0 || requestTag == 3){
					String message = jo.getString("message");
					if(jo.getBooleanValue("result")){
						App.getInstance().saveUserInfo(response);
						if (requestTag == 0)
							App.getInstance().getLoginActivity().finish();
						if (requestTag == 3)
							App.getInstance().getRegisterActivity().finish();
					}
					else
						MessageToast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
				else if(requestTag == 1 || requestTag == 5){
					// Results are saved before result is checked, so the shared lists reflect this
					// reply even on failure.
					saveSearchResults(jo);
					String message = jo.getString("message");
					if(jo.getBooleanValue("result")){
						// A successful reply with no image URLs shows a not-found toast instead of
						// opening the viewer.
						if (App.getInstance().getImageUrls().size() > 0)
							openSimpleImage(username, requestTag);
						else
							MessageToast.makeText(this,
									"没有找到您要查找的书法图片",
									Toast.LENGTH_LONG).show();
					}
					else
						MessageToast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
				else if(requestTag == 2){
					String messageString = jo.getString("message");
					if (jo.getBooleanValue("result")) {
						// On success the suggestion screen is closed, and the toast uses App's
						// current context because this activity finishes right after.
						App.getInstance().getSuggestActivity().finish();
						MessageToast.makeText(App.getInstance().getCurrentContext(),
								"您的建议已经提交成功，我们会及时查看！",
								Toast.LENGTH_LONG).show();
					}
					else
						MessageToast.makeText(this, messageString, Toast.LENGTH_LONG).show();
				}
				else if(requestTag == 4){
					if(jo.getBooleanValue("result")){
						Boolean shouldUpdate = false;
						String versionName = jo.getString("version");
						String versionCodeStr = jo.getString("message");
						// Version names are compared part by part as numbers first, and the integer
						// codes only when the names are equal. For example, current 1.2 with code 7
						// against server 1.2 with code 8 gives an update, and server 1.1 does not;
						// 1.10 is newer than 1.9. A part that is not a number fails to parse, and the
						// outer catch shows the error.
						int versionCode = Integer.parseInt(versionCodeStr);
						PackageManager packageManager = getPackageManager();
						try {
							// If the package is not found, shouldUpdate stays false and nothing
							// happens.
							PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
							int currentVersionCode = packageInfo.versionCode;
							String[] curParts = packageInfo.versionName.split("\\.");
							String[] newParts = versionName.split("\\.");
							// A missing part counts as 0; order is negative when the server's is newer.
							int order = 0;
							for (int i = 0; order == 0 && i < Math.max(curParts.length, newParts.length); i++)
								order = Integer.compare(i < curParts.length ? Integer.parseInt(curParts[i]) : 0,
										i < newParts.length ? Integer.parseInt(newParts[i]) : 0);
							shouldUpdate = ((order < 0) || ((order == 0) && (versionCode > currentVersionCode)));
						} catch (PackageManager.NameNotFoundException e) {
						}
						// When no update is due, nothing is shown; the up-to-date toast appears
						// only when the server's result is false.
						if (shouldUpdate)
							downloadUpdate();
					}
					else
						MessageToast.makeText(this, "您的启功为最新版本，不需更新", Toast.LENGTH_LONG).show();
				}
			}
			// Reached after every handled branch; an exception skips it, so the activity stays
			// open and shows the exception message.
			finish();
		} catch (Exception ex) {
			MessageToast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * searchTag receives the request tag, 1 or 5, and keyWord the original search text.
	 */
	public void openSimpleImage(String keyWord, int searchType) {
		Intent simpleImageIntent = new Intent(this, SimpleImageActivity.class);
		simpleImageIntent.putExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX",
				1);
		simpleImageIntent.putExtra("keyWord", keyWord);
		simpleImageIntent.putExtra("searchTag", searchType);
		startActivity(simpleImageIntent);
	}

	/**
	 * Both fields are URL-encoded with the platform's default charset before going into the JSON
	 * body. If building the request throws, the exception is only printed.
	 */
	public void loginUser(String username, String password, LoadCallback callback) {
		callback.showLoading(true);
		try {
			JSONObject jo = new JSONObject();
			String usernameEncoded = URLEncoder.encode(username);
			String passwordEncoded = URLEncoder.encode(password);
			jo.put("username", usernameEncoded);
			jo.put("password", passwordEncoded);
			String jsonString = jo.toString();
			ResponseHandler handler = new ResponseHandler(this);
			HttpRequest request = HttpRequest.create(this);
			request.setUrl("https://www.dictionary-service.example/rest/user/login");
			request.setBody(RequestBody.create(MediaType.parse("application/json"),
					jsonString));
			request.setMethod(HttpRequest.HttpMethod.POST);
			request.setHandler(handler);
			request.send();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * style goes unencoded into the ziti parameter, while the keyword is UTF-8 encoded: keyword
	 * "永" with style "0" gives search=%E6%B0%B8&ziti=0. Unlike the other senders, a failure here
	 * shows the message and hides the loading toast.
	 */
	public void searchDictionary(String keyword, String style, boolean returnImageInfo, LoadCallback callback) {
		try {
			callback.showLoading(true);
			String simpleUrl = "https://www.dictionary-service.example/rest/ziku/search?search="
					+ URLEncoder.encode(keyword, "UTF-8")
					+ "&ziti=" + style;
			String searchUrl = simpleUrl;
			ResponseHandler handler = new ResponseHandler(this);
			HttpRequest request = HttpRequest.create(this);
			request.setUrl(returnImageInfo ? simpleUrl : searchUrl);
			request.setMethod(HttpRequest.HttpMethod.GET);
			request.setHandler(handler);
			request.send();
		} catch (Exception ex) {
			MessageToast.makeText(
					App.getInstance().getApplicationContext(),
					ex.getLocalizedMessage(),
					Toast.LENGTH_LONG).show();
			callback.showLoading(false);
		}
	}

	public void registerUser(String username, String password, LoadCallback callback) {
		callback.showLoading(true);
		try {
			JSONObject jo = new JSONObject();
			String usernameEncoded = URLEncoder.encode(username);
			String passwordEncoded = URLEncoder.encode(password);
			// The mail value appends a fixed domain to the raw, unencoded username.
			String emailString = username + "@139.com";
			jo.put("username", usernameEncoded);
			jo.put("password", passwordEncoded);
			jo.put("mail", emailString);
			String jsonString = jo.toString();
			ResponseHandler handler = new ResponseHandler(this);
			HttpRequest request = HttpRequest.create(this);
			request.setUrl("https://www.dictionary-service.example/rest/user/register");
			request.setBody(RequestBody.create(MediaType.parse("application/json"),
					jsonString));
			request.setMethod(HttpRequest.HttpMethod.POST);
			request.setHandler(handler);
			request.send();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends the current user's name, or a fixed anonymous name when that is null or empty, with
	 * the URL-encoded suggestion; onCreate passes the suggestion text in as username.
	 */
	public void submitSuggestion(String suggestion, String contact, LoadCallback callback) {
		callback.showLoading(true);
		try {
			JSONObject jo = new JSONObject();
			String existingName = App.getInstance().getCurrentUser().getUsername();
			if (existingName == null || existingName.isEmpty())
				existingName = "佚名";
			String usernameEncoded = URLEncoder.encode(existingName);
			String contentEncoded = URLEncoder.encode(suggestion);
			jo.put("username", usernameEncoded);
			jo.put("content", contentEncoded);
			String jsonString = jo.toString();
			ResponseHandler handler = new ResponseHandler(this);
			HttpRequest request = HttpRequest.create(this);
			request.setUrl("https://www.dictionary-service.example/rest/user/suggest");
			request.setBody(RequestBody.create(MediaType.parse("application/json"), jsonString));
			request.setMethod(HttpRequest.HttpMethod.POST);
			request.setHandler(handler);
			request.send();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		Intent intent = getIntent();
		// Assumes extras are present. The values are kept in fields because onQueryResult later
		// reuses username as the search keyword.
		Bundle bundle = intent.getExtras();
		username = bundle.getString("username");
		password = bundle.getString("password");
		requestTag = bundle.getInt("tag");
		// Tags outside 0 to 5 send nothing and leave the loading layout on screen.
		if(requestTag == 0){
			loginUser(username, password, this);
		} else if(requestTag == 1){
			searchDictionary(username, password, false, this);
		} else if (requestTag == 2) {
			submitSuggestion(username, password, this);
		} else if (requestTag == 3) {
			registerUser(username, password, this);
		} else if (requestTag == 4)
			checkVersion();
		else if (requestTag == 5)
			searchDictionary(username, password, true, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
			;
		return false;
	}
}
