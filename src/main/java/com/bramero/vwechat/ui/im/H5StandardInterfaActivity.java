/*
 * Hosts a WebView that shows a bundled page and exposes the native object "vwtNativeJs" for
 * recording, playing and uploading voice clips and for reading the location. Each finished
 * recording is stored in localRecords under a generated id. Only that id reaches the page, through
 * onRecordComplete, and the page passes it back to playVoice or uploadVoice, which look up the
 * file path through getFilePath. tel: and sms: links open other apps. File inputs launch a
 * chooser, and its result comes back through onActivityResult to the saved ValueCallback. The
 * bridge methods use the controller and listener that initView creates.
 */
package com.bramero.vwechat.ui.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.dialog.AudioRecordController;
import com.bramero.vwechat.ui.dialog.IRecordLisener;
import com.bramero.vwechat.ui.dialog.MyLocationClient;
import com.bramero.vwechat.util.image.MD5;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class H5StandardInterfaActivity extends BaseWebViewActivity {

    private AudioRecordController audioRecordController;
    private IRecordLisener lisener;
    private MyLocationClient locationClient;
    private MediaPlayer mediaPlayer;

    /**
     * Maps each generated id to a recorded file path. The recording listener, playVoice and the
     * background UploadTask all read or write it, and nothing here removes entries.
     */
    private Map<String, String> localRecords = new HashMap<String, String>();

    @Override
    void initView() {
        super.initView();
        // On success the listener stores the path under a new id and tells the page on the UI
        // thread, because WebView calls must run there. onFail does nothing, so the page gets no
        // callback when a recording fails.
        lisener = new IRecordLisener() {
            @Override
            public void onSuccess(final String filePath) {
                final String loaclId = getLocalID();
                localRecords.put(loaclId, filePath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:onRecordComplete('" + loaclId + "')");
                    }
                });
            }

            private String getLocalID() {
                // The id is the MD5 of the current millisecond time, so two recordings finishing
                // in the same millisecond share one id and the later put replaces the earlier
                // path.
                return MD5.Md5("" + System.currentTimeMillis());
            }

            @Override
            public void onFail(String msg) {
            }
        };
        audioRecordController = new AudioRecordController();
        audioRecordController.setFileTag(getCurrentUser(""));
        audioRecordController.setListener(lisener);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        super.initWebView();
        // Only the methods marked @JavascriptInterface in NativeJs can be called from the page.
        // The object becomes visible on the next page load, which is why this runs before loadUrl.
        webView.addJavascriptInterface(new NativeJs(), "vwtNativeJs");
        webView.setWebViewClient(new ServiceWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isUrlLoading;
                // These schemes go to the system through ACTION_VIEW and return true so the
                // WebView does not try to load them. Other URLs fall through to
                // ServiceWebViewClient.
                if (url.startsWith("tel:") || url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    isUrlLoading = true;
                } else {
                    isUrlLoading = super.shouldOverrideUrlLoading(view, url);
                }
                return isUrlLoading;
            }
        });
        // The shorter openFileChooser overloads pass null for the missing arguments and end in the
        // three-argument version, which does the work.
        chromeClient = new ServiceWebChromeClient() {
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, null);
            }

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				openFileChooser(uploadMsg, acceptType, null);
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				// The callback is kept until onActivityResult. If a second chooser opens before a
				// result arrives, the first callback is replaced.
				mUploadMessage = uploadMsg;
				startActivityForResult(
						createDefaultOpenableIntent(getAcceptType(acceptType)),
						FILECHOOSER_RESULTCODE);
            }

			// Create an intent that can start the Video Recorder app
			private Intent createCameraVideoIntent() {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				return cameraIntent;
			}

			// Create an intent that can start the Camera
			private Intent createCameraImageIntent() {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra("orientation", 0);
				return cameraIntent;
			}

            private String getAcceptType(String acceptType){
				String type = "video/*;image/*";
				if(!StringUtil.isEmpty(acceptType)){
					type = acceptType.toLowerCase();
					if(acceptType.contains("image") || acceptType.contains("png") || acceptType.contains("jpg") || acceptType.contains("jpeg")) {
						type =  "image/*";
					}

					if(acceptType.contains("video") || acceptType.contains("mp4") || acceptType.contains("3gp") || acceptType.contains("mov")) {
						type = (type != null?type+";":type) + "video/*";
					}
					type = (type == null)?"video/*;image/*":type;
				}
			return type;
		}

			// Create a chooser intent to select the source: the camera
			// intents matching the accept type, or files (ACTION_GET_CONTENT)
			private Intent createChooserIntent(String acceptType) {

				Intent chooser = new Intent(Intent.ACTION_CHOOSER);
				ArrayList<Intent> intents = new ArrayList<Intent>();
				if (acceptType.contains("video/*"))
					intents.add(createCameraVideoIntent());
				if (acceptType.contains("image/*"))
					intents.add(createCameraImageIntent());

				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents
						.toArray(new Intent[intents.size()]));
				chooser.putExtra(Intent.EXTRA_TITLE, "选择");
				return chooser;
			}

			private Intent createDefaultOpenableIntent(String acceptType) {
				// Create and return a chooser with the default OPENABLE
				// actions including the camera intents
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						acceptType);


				Intent chooser = createChooserIntent(acceptType);
				chooser.putExtra(Intent.EXTRA_INTENT, i);
				return chooser;
			}
        };
        webView.setWebChromeClient(chromeClient);
        // Registers the bridge and both clients before this first load so the page sees them.
        webView.loadUrl("file:///android_asset/demo.html");
    }

    /**
     * Request code that onActivityResult matches to route a chooser result to mUploadMessage.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
	private ValueCallback<Uri> mUploadMessage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case FILECHOOSER_RESULTCODE:
				Uri result = null;
				// A cancelled pick or a missing intent still calls the callback, with null, so the
				// page's pending file request gets an answer.
				if (resultCode == Activity.RESULT_OK && data != null) {
					result = data.getData();
				}
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(result);
				}
				// Cleared so that a later result cannot be delivered to a callback that has
				// already been answered.
				mUploadMessage = null;
				break;
		}
	}

	private String getFilePath(String localId) {
        return localRecords.get(localId);
    }

    /**
     * The page calls these methods on a WebView background thread, so the ones that touch the
     * WebView or the MediaPlayer post their work to the UI thread.
     */
    class NativeJs {
        private static final int MAX_AUDIO_TIME = 60;
        private static final int DEFAULT_AUDIO_TIME = 30;

        @JavascriptInterface
        public void startRecord() {
            audioRecordController.startTimedRecord(ctx, MAX_AUDIO_TIME);
        }

        @JavascriptInterface
        public void stopRecord() {
            // Sends the path of the stopped recording through the same listener, so it gets an id
            // and the page receives onRecordComplete.
            lisener.onSuccess(audioRecordController.stopRecord());
        }

        @JavascriptInterface
        public void recordFixedLengthVoice(int time) {
            // Clamps the duration: 90 becomes 60, 0 or -5 becomes 30, and 1 to 60 stays the same.
            if (time > MAX_AUDIO_TIME) {
                time = MAX_AUDIO_TIME;
            } else if (time <= 0) {
                time = DEFAULT_AUDIO_TIME;
            }
            audioRecordController.startTimedRecord(ctx, time);
        }

        @JavascriptInterface
        public void uploadVoice(String uploadUrl, String localId) {
            // The argument order, URL then id, matches the way doInBackground reads params.
            new UploadTask().execute(uploadUrl, localId);
        }

        @JavascriptInterface
        public void playVoice(String localId) {
            final String filePath = getFilePath(localId);
            // An unknown id does nothing and sends no callback to the page.
            if (filePath != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A single player is created on first use and reused. stop and then reset
                        // return it to the idle state so a new source can be set. Failures are
                        // only printed.
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        }
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(filePath);
                            // prepare is synchronous, so the file is loaded on the UI thread
                            // before playback starts.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void stopVoice() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                }
            });
        }

        @JavascriptInterface
        public void getLocation() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The client and its listener are created once, and later calls only ask for
                    // the location again. The string passed to onSuccess is quoted into
                    // setLocation.
                    if (locationClient == null) {
                        locationClient = new MyLocationClient(ctx);
                        locationClient.setRecordLisener(new IRecordLisener() {
                            @Override
                            public void onSuccess(final String filePath) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // quoted as a JS string literal so the value cannot break out of the call
                                        webView.loadUrl("javascript:setLocation(" + JSONObject.quote(filePath) + ")");
                                    }
                                });
                            }

                            @Override
                            public void onFail(String msg) {

                            }
                        });
                    }
                    locationClient.getLocation(ctx);
                }
            });
        }
    }

    private class UploadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Needs exactly two params; otherwise it returns null and onPostExecute sends nothing
            // to the page.
            if (params != null && params.length == 2) {
                String uploadUrl = params[0];
                String localId = params[1];
                String filePath = getFilePath(localId);
                if (uploadUrl != null && filePath != null) {
                    // Posts the recorded file with no extra form fields. A non-null return is
                    // passed to the page as the upload result.
                    return URLClientUtil.postWithFile(new HashMap<String, String>(), filePath, "video", uploadUrl);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs the call right
            // away.
            if (result != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // quoted as a JS string literal so the server response cannot break out of the call
                        webView.loadUrl("javascript:onUploadVoiceSuc(" + JSONObject.quote(result) + ")");
                    }
                });
            }
        }
    }

}
