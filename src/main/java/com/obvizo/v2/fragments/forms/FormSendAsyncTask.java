package com.obvizo.v2.fragments.forms;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.geonews.tv.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.utils.CustomMultiPartEntity;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to manage submitting the form (in two times)
 * 1. It posts the form data to the submitForm webservice
 * 2. Then, it posts each file to send to the submitItemForm webservice,
 * and it will handle the publishprogress in order to update the progress dialog
 *  
 */
public class FormSendAsyncTask extends AsyncTask<String, Integer, Boolean> {
    private final static String TAG = FormSendAsyncTask.class.getSimpleName();
    
    public interface OnSendFormListener {
        public void onSendFormFinished(boolean result);
    }
    
    private static long mTotalSize;
    
    private ProgressDialog mProgressDialog;
    private WeakReference<OnSendFormListener> mOnSendFormListenerRef;
    private String mSectionId;
    private Map<String,String> mFilesToSend;
    
    @SuppressLint("NewApi")
    public FormSendAsyncTask(final Context context, final String secionId, final Map<String,String> filesToSend, final OnSendFormListener pListener) {
        mProgressDialog = new ProgressDialog(context);
        // The map is copied, so later changes by the caller do not alter what is uploaded.
        mFilesToSend = new HashMap<String,String>(filesToSend);
        // Held weakly so the task does not keep the listener alive. onPostExecute skips the
        // callback if it has been collected.
        mOnSendFormListenerRef   = new WeakReference<FormSendAsyncTask.OnSendFormListener>(pListener);
        this.mSectionId          = secionId;
        
        mProgressDialog.setMessage(Languages.getPullToRefreshLoading());
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);
        
        // The horizontal progress bar is used only when files will be uploaded. A form without
        // files keeps the default spinner.
        if (mFilesToSend.size() > 0) {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.splash_progress));
            if (Utils.hasHoneycomb_API11()) {
                // A null format hides the "current/max" text. This setter exists from API 11.
                mProgressDialog.setProgressNumberFormat(null);
            }
        }
    }
    
    @Override
    protected void onPreExecute() {
        mProgressDialog.show();
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] is the form data as a JSON string. If the entity cannot be built, the task
        // fails before any network call.
        final HttpEntity entity = getSendFormEntity(params[0]);
            if (entity == null) { return false; }
            
            HttpResult response = HttpClient2.instance().post(GBApplication.getAppBaseUrl() + "/apiv3/submitForm/" + mSectionId + "/", entity);

            if (!response.is2XX()) {
                GBLog.w(TAG, "Impossible to submit POST request");
                return false;
            }
            
            JSONObject json = null;
            try {
                json = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
            }
            catch (JSONException e) {
                GBLog.e(TAG, "error while parsing response", e);
            }
            
            // An unparsable response fails the task and no file is uploaded.
            if (json == null) {
                return false;
            }
            
            GBLog.d(TAG, "response received = " + json.toString());
            final String status = json.optString("stat");
            // Only "error" rejects the form. Any other stat, or none, goes on to the file uploads.
            if ( "error".contentEquals(status) ) {
                return false;
            }
            else if ( "pending".contentEquals(status) ) {
                
            }
            
            // "id_reponse" is the key read from the response. optString yields an empty string
            // when it is absent, and the uploads still run with that value.
            final String idResponse = json.optString("id_reponse");
            GBLog.i(TAG, "id response = " + idResponse);
            
            boolean result = true;
            //Now we will submit the files corresponding to the different idField
            for (Map.Entry<String,String> entry : mFilesToSend.entrySet()) {
                // Because of the short-circuit, once one upload fails the remaining files are not
                // sent, and the result stays false. An empty map returns true once the form itself
                // is accepted.
                if (result && doSubmitItemForm(idResponse, entry.getKey(), entry.getValue())) {
                    result = true;
                } else {
                    result = false;
                }
            }
            return result;

    }
    
    @Override
    protected void onPostExecute(final Boolean result) {
        mProgressDialog.dismiss();
        
        if (mOnSendFormListenerRef.get() != null) {
            mOnSendFormListenerRef.get().onSendFormFinished(result);
        }
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        mProgressDialog.setProgress(values[0]);
    }

    /**
     * <p> Create the entity with parameters of the form in a UrlEncodedFormEntity </p>
     * @param pJsonDataString data to send
     * @return the entity to send
     */
    private HttpEntity getSendFormEntity(String pJsonDataString) {

        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("datas", pJsonDataString));
        params.add(new BasicNameValuePair("platform", "android"));
        try {
            params.add(new BasicNameValuePair("version",
                    ""
                            + GBApplication.getAppContext().getPackageManager().getPackageInfo(
                                    GBApplication.getAppContext().getPackageName(), 0).versionCode));
        } catch (Exception e) {
            GBLog.e(TAG, "version code impossible to get", e);
        }

        if(GBApplication.isSandboxApp()) {
            params.add(new BasicNameValuePair("local", "1"));
        }

        // The UDID is read from the stats preferences under the sandbox prefix. It is sent only
        // when stored.
        final String udid = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString("UDID", null);
        if (udid != null) {
            params.add(new BasicNameValuePair("udid", udid));
        }

        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GBLog.e(TAG, "Impossible to create entity", e);
        }
        return entity;
    }
    
    /**
     * <p> Upload the file of one field of the form </p>
     * @param responseId the identifier of the response, given in the submitForm response
     * @param id_field the field where we upload the file
     * @param filePath file path of the parameter to upload
     * @return true if the upload is successful
     */
    private boolean doSubmitItemForm(final String responseId, final String id_field, final String filePath) {
        boolean result = false;

        HttpEntity reqEntity = getSubmitFormItemEntity(responseId, id_field, filePath);

        if (reqEntity != null) {
            try {
                // File uploads use a 90 second timeout, while the form post uses the default one.
                final HttpResult response = HttpClient2.instance().postWithExtendedTimeout(GBApplication.getAppBaseUrl() + "/apiv3/submitItemForm/" + mSectionId + "/", reqEntity, 90*1000);

                if (!response.is2XX()) {
                    GBLog.w(TAG, "Impossible to submit POST request");
                    return false;
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getDownloadStream()));
                // Only the first line of the body is parsed as the JSON status.
                String line;
                try {
                    line = reader.readLine();
                } finally {
                    reader.close();
                }

                GBLog.d(TAG, "String paragraph_id received : " + line);

                // Exceptions while posting or reading leave the result false.
                result = getResponseStatusBoolean(line);

            } catch (Exception e) {
                GBLog.e(TAG, "Eror while doing VideoUpload ", e);
            }
        }
        return result;
    }
    
    /**
     * <p>Parse the stat response. Return true if the response contains stat != error. Return false in other case</p>
     * @param jsonChannelResponse Json response
     * @return true is there is no error, false other case
     */
    private static boolean getResponseStatusBoolean(final String jsonChannelResponse) {
        boolean result = false;
        
        if (jsonChannelResponse != null) {
            try {
                final JSONObject json = new JSONObject(jsonChannelResponse);
                // A missing stat counts as success. An unparsable or null line counts as failure.
                if(!json.optString("stat").contentEquals("error")) {
                    result = true;
                }
            } catch (JSONException e) {
                
            }
        }
        return result;
    }
    
    /**
     * <p> Create an entity from the file and all other parameters </p>
     * @param responseId the identifier of the response, given in the submitForm response
     * @param id_field the field where we upload the file
     * @param filePath file path of the parameter to upload
     * @return the entity corresponding to the inputs
     */
    private HttpEntity getSubmitFormItemEntity(final String responseId, final String id_field, final String filePath) {

        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("platform", "android"));
        try {
            params.add(new BasicNameValuePair("version",
                    ""
                            + GBApplication.getAppContext().getPackageManager().getPackageInfo(
                                    GBApplication.getAppContext().getPackageName(), 0).versionCode));
        } catch (Exception e) {
            GBLog.e(TAG, "version code impossible to get", e);
        }

        // Sandbox apps add "local=1", as in the form post.
        if(GBApplication.isSandboxApp()) {
            params.add(new BasicNameValuePair("local", "1"));
        }
        params.add(new BasicNameValuePair("id_field", id_field));
        params.add(new BasicNameValuePair("id_reponse", responseId));

        // The path rides in the list as the "file" pair and is turned into a file body below.
        params.add(new BasicNameValuePair("file", filePath));

        // To calculate the progress of upload
        CustomMultiPartEntity entity = null;
        try {
            entity = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                    new CustomMultiPartEntity.ProgressSubmitListener() {
                        @Override
                        public void transferred(long num) {
                            // The percentage is bytes written over the entity length. For example,
                            // 512 of 2048 bytes gives 25. mTotalSize must be set before the post
                            // starts writing.
                            publishProgress((int) (((float) num / (float) mTotalSize) * 100));
                        }
                    });

            // Only the pair named "file" (any case) is sent as a file body read from that path.
            // Every other value is sent as text.
            for (int i = 0; i<params.size(); i++) {
                if (params.get(i).getName().equalsIgnoreCase(
                        "file")) {
                    entity.addPart(
                            params.get(i).getName(), new FileBody(new File(params.get(i).getValue())));
                } else {
                    entity.addPart(params.get(i).getName(), new StringBody(params.get(i).getValue()));

                }

            }
            // The length is read after every part is added, so it includes the file and all text
            // fields.
            mTotalSize = entity.getContentLength();
        }catch (Exception e) {
            GBLog.e(TAG, "Error while creating entity", e);
            entity = null;
        }
        return entity;
    }

}
