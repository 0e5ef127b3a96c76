/*
 * Sends backup requests to a remote cloud service as JSON and turns its JSON replies into result
 * objects. Each public request method fills a text template, passes it to invokeCloudService,
 * which posts it and parses the reply, and then reads a result field inside the reply's cloud
 * object. Replies that carry a backup list go through parseCloudBackupListFromResponse. Besides
 * the return value, the request methods update the shared fields result, errorMessage and, in one
 * case, resultType. A caller reads these through the getters after the call, and a later call
 * overwrites them. Failures are caught and logged by the request methods rather than thrown.
 */
package com.renvitro.android.fuelcosts.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.EdUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundService {

    /**
     * Used to read string resources and the connectivity service, so it must be non-null before
     * isConnected() or any request method runs.
     */
    Context context=null;

    /**
     * Starts as RESULT_ERROR. The request methods set it to RESULT_SUCCESS when a reply counts as
     * success, and most set it to RESULT_ERROR on a non-success reply, while an exception leaves
     * the previous value in place.
     */
    private int result=Constants.RESULT_ERROR;
    /**
     * Stays RESULT_TYPE_RECOVERABLE unless autoBackupService finds its input file missing.
     */
    private int resultType=Constants.RESULT_TYPE_RECOVERABLE;
    /**
     * Null until a request method records a message: an exception message, a non-success note, the
     * word success, or the service's description text.
     */
    private String errorMessage=null;

    public BackgroundService(Context context) {
        this.context=context;
    }

    public boolean isConnected() {
        return isConnected(context);
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network. isConnectedOrConnecting
     * also counts a network that is still being set up.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        return isConnected;
    }

    /**
     * Uploads the file at inputFilePath in one addBackup request, adding email and subject fields
     * when email is non-null. Always returns a response object; result becomes RESULT_SUCCESS once
     * both reply checks below finish without an exception, even if one of them reports a failure.
     */
    public AutoBackupResponse autoBackupService(String inputFilePath, String label, String cloudId, String email) {
        AutoBackupResponse retValue=new AutoBackupResponse();

        try{
            StringBuffer cloudRequest = new StringBuffer();
            cloudRequest.append("{");
            cloudRequest.append("    \"cloud\": {");
            cloudRequest.append("        \"id\": \"addBackup\",");
            cloudRequest.append("        \"topic\": \"request\",");
            // Each optional field ends with a comma and data comes last without one, so optional
            // fields can be left out here without breaking the JSON.
            if(cloudId!=null)
                cloudRequest.append("        \"backupPointId\": \""+ EdUtils.e(cloudId)+"\",");
            cloudRequest.append("        \"fileName\": \"#FILENAME#\",");
            cloudRequest.append("        \"label\": \"#LABEL#\",");
            if(email!=null) {
                cloudRequest.append("        \"email\": \""+ EdUtils.e(email)+"\",");
                // The subject is the app_name string, a colon and the data_auto_backup string.
                cloudRequest.append("        \"subject\": \" "+ EdUtils.e(context.getResources().getString(R.string.app_name)+":"+context.getResources().getString(R.string.data_auto_backup))+"\",");
            }
            cloudRequest.append("        \"data\": \"#CONTENT#\"");
            cloudRequest.append("    }");
            cloudRequest.append("}");

            File file=new File(inputFilePath);
            if(file.exists())
                retValue.setFileName(file.getName());
            else {
                // Set before throwing, so after the outer catch logs the error, getResultType
                // marks this failure as unrecoverable.
                resultType=Constants.RESULT_TYPE_UNRECOVERABLE;
                throw new Exception("File "+inputFilePath+" does not exist");
            }
            // The buffer is sized to the file length. readFully either fills it completely or
            // throws, for example an EOFException if the file shrank after length() was read.
            byte[] bytes = new byte[(int)file.length()];
            DataInputStream dis = new DataInputStream(new FileInputStream(file));
            try {
                dis.readFully(bytes);
                //read backup data from a file
            } finally {
                // Closed in finally so the stream is released even when readFully throws.
                dis.close();
            }
            // NO_WRAP keeps the output on one line; a line break inside the quoted data value
            // would make the JSON invalid.
            String base64File= Base64.encodeToString(bytes, Base64.NO_WRAP);

            // The label always comes from the data_cloud_backup_label_auto resource. The Base64
            // content is inserted last, and Base64 text has no # characters, so it cannot contain
            // a placeholder.
            String strCloudRequest=cloudRequest.toString().replace("#FILENAME#",file.getName()).replace("#LABEL#",context.getResources().getString(R.string.data_cloud_backup_label_auto)).replace("#CONTENT#",base64File);

            try{
                JSONObject response=invokeCloudService(strCloudRequest);
                Log.i("FuelAndCosts","cloudRESTService invoked successfully");

                String valResultEmail;
                try{
                    // getString throws JSONException when result-email is absent, and the catch
                    // then takes the service's description as the message. Any value other than
                    // success leaves emailResult at its RESULT_ERROR default and stores "result: "
                    // plus the value.
                    valResultEmail=response.getJSONObject("cloud").getString("result-email");
                    if(valResultEmail.equals("success")) retValue.setEmailResult(Constants.RESULT_SUCCESS);
                    else this.errorMessage="result: "+valResultEmail;
                }catch (JSONException e) {
                    retValue.setEmailResult(Constants.RESULT_ERROR);
                    // If description is missing too, this throws, and control goes to the catch
                    // below, skipping the cloud check.
                    this.errorMessage=response.getJSONObject("cloud").getString("description");
                }

                String valResultCloud;
                try{
                    // Checked after the email result, so when both fail, errorMessage holds the
                    // cloud message. Example: an email reply of quota with a cloud reply of
                    // success gives emailResult error, cloudResult success, errorMessage "result:
                    // quota" and result RESULT_SUCCESS.
                    valResultCloud=response.getJSONObject("cloud").getString("result-cloud");
                    if(valResultCloud.equals("success")) retValue.setCloudResult(Constants.RESULT_SUCCESS);
                    else this.errorMessage="result: "+valResultCloud;
                }catch (JSONException e) {
                    retValue.setCloudResult(Constants.RESULT_ERROR);
                    this.errorMessage=response.getJSONObject("cloud").getString("description");
                }

                Log.i("FuelAndCosts","cloudRESTService invoked successfully");

                result=Constants.RESULT_SUCCESS;
            }
            catch (Exception ex) {
                // Failures of the call itself, or a reply without a cloud object, land here.
                // result keeps its previous value, and retValue is returned with whatever was
                // already set.
                Log.e("FuelAndCosts","Exception while calling cloudRESTService:",ex);
                this.errorMessage=ex.getMessage();
            }

        }catch(Exception e) {
            // Reached for a missing or unreadable file or a failure while building the request;
            // the returned object still has both codes at RESULT_ERROR.
            Log.e("FuelAndCosts","Exception while preparing call to cloudRESTService:",e);
            this.errorMessage=e.getMessage();
        }

        return retValue;
    }

    /**
     * Sends a generateBackup request naming email as target. The subject is app_name, a colon and
     * the activation subject string, and the activation text is the body. Returns true only for a
     * success reply; non-success replies and every exception give false.
     */
    public boolean cloudBackupGenerate(String email) {

        try{

            StringBuffer cloudRequest = new StringBuffer();
            cloudRequest.append("{");
            cloudRequest.append("    \"cloud\": {");
            cloudRequest.append("        \"id\": \"generateBackup\",");
            cloudRequest.append("        \"topic\": \"request\",");
            cloudRequest.append("        \"target\": \"#TARGET#\",");
            cloudRequest.append("        \"subject\": \"#SUBJECT#\",");
            cloudRequest.append("        \"text\": \"#TEXT#\"");
            cloudRequest.append("    }");
            cloudRequest.append("}");

            // Each placeholder value passes through EdUtils.e before insertion.
            String strCloudRequest=cloudRequest.toString().replace("#TARGET#",EdUtils.e(email)).replace("#SUBJECT#",EdUtils.e(context.getResources().getString(R.string.app_name)
                    + ":"+context.getResources().getString(R.string.data_cloud_backup_activation_email_subject))).replace("#TEXT#",EdUtils.e(context.getResources().getString(R.string.data_cloud_backup_activation_email_text)));

            try{
                JSONObject response=invokeCloudService(strCloudRequest);
                Log.i("FuelAndCosts","cloudRESTService invoked successfully");

                boolean retVal=false;
                String valResult=response.getJSONObject("cloud").getString("result");
                // endsWith rather than equals, so any result value ending in success counts.
                if(valResult.endsWith("success")) {
                    this.result=Constants.RESULT_SUCCESS;
                    this.errorMessage="success";
                    retVal=true;
                }
                else {
                    this.result=Constants.RESULT_ERROR;
                    this.errorMessage="non success response from the service";
                    retVal=false;
                }

                return retVal;
            }
            catch (Exception ex) {
                // On an exception, result is left unchanged and only errorMessage is updated; the
                // method then falls through to return false.
                Log.e("FuelAndCosts","Exception while calling cloudRESTService:",ex);
                this.errorMessage=ex.getMessage();
            }

        }catch(Exception e) {
            Log.e("FuelAndCosts","Exception while preparing call to cloudRESTService:",e);
            this.errorMessage=e.getMessage();
        }

        return false;
    }

    /**
     * Sends activateBackup for backup point id. Returns null if the call or parsing fails.
     * Otherwise it returns an object that is active with the reply's backup list when result ends
     * with success, or inactive with a null list when it does not.
     */
    public CloudBackupActivateResponse cloudBackupActivate(String id) {

        try{

            StringBuffer cloudRequest = new StringBuffer();
            cloudRequest.append("{");
            cloudRequest.append("    \"cloud\": {");
            cloudRequest.append("        \"id\": \"activateBackup\",");
            cloudRequest.append("        \"topic\": \"request\",");
            cloudRequest.append("        \"backupPointId\": \"#ID#\"");
            cloudRequest.append("    }");
            cloudRequest.append("}");

            String strCloudRequest=cloudRequest.toString().replace("#ID#",EdUtils.e(id));

            try{

                CloudBackupActivateResponse retVal=new CloudBackupActivateResponse();

                JSONObject response=invokeCloudService(strCloudRequest);
                Log.i("FuelAndCosts","cloudRESTService invoked successfully");

                String valResult=response.getJSONObject("cloud").getString("result");
                if(valResult.endsWith("success")) {
                    retVal.setActive(true);

                    // A success reply must carry cloud.backupList; without it, parsing throws, the
                    // catch below runs and the method returns null instead of retVal.
                    retVal.setBackupEntryList(parseCloudBackupListFromResponse(response));

                    this.result=Constants.RESULT_SUCCESS;
                    this.errorMessage="success";
                }
                else {
                    this.result=Constants.RESULT_ERROR;
                    this.errorMessage="non success response from the service";
                }

                return retVal;
            }
            catch (Exception ex) {
                Log.e("FuelAndCosts","Exception while calling cloudRESTService:",ex);
                this.errorMessage=ex.getMessage();
            }

        }catch(Exception e) {
            Log.e("FuelAndCosts","Exception while preparing call to cloudRESTService:",e);
            this.errorMessage=e.getMessage();
        }

        return null;
    }

    /**
     * Returns the backup list for backup point id, or an empty list when the reply's array is
     * empty. It returns null both for a non-success reply and after any exception; getErrorMessage
     * tells these cases apart.
     */
    public List<CloudBackupEntry> cloudBackupRetrieveList(String id) {

        try{

            StringBuffer cloudRequest = new StringBuffer();
            cloudRequest.append("{");
            cloudRequest.append("    \"cloud\": {");
            cloudRequest.append("        \"id\": \"retrieveBackupList\",");
            cloudRequest.append("        \"topic\": \"request\",");
            cloudRequest.append("        \"backupPointId\": \"#ID#\"");
            cloudRequest.append("    }");
            cloudRequest.append("}");

            String strCloudRequest=cloudRequest.toString().replace("#ID#",EdUtils.e(id));


            try{
                JSONObject response=invokeCloudService(strCloudRequest);
                Log.i("FuelAndCosts","cloudRESTService invoked successfully");

                String valResult=response.getJSONObject("cloud").getString("result");
                if(valResult.endsWith("success")) {
                    this.result=Constants.RESULT_SUCCESS;
                    this.errorMessage="success";

                    return parseCloudBackupListFromResponse(response);
                }
                else {
                    this.result=Constants.RESULT_ERROR;
                    this.errorMessage="non success response from the service";
                    return null;
                }

            }
            catch (Exception ex) {
                Log.e("FuelAndCosts","Exception while calling cloudRESTService:",ex);
                this.errorMessage=ex.getMessage();
            }

        }catch(Exception e) {
            Log.e("FuelAndCosts","Exception while preparing call to cloudRESTService:",e);
            this.errorMessage=e.getMessage();
        }

        return null;
    }

    /**
     * Asks the service to delete entry entryId from backup point id and, through
     * retrieveBackupList, to send back the remaining list. Null means the call or parsing failed.
     * A returned object has removed true and the new list only for a success reply.
     */
    public CloudBackupRemoveResponse cloudBackupRemove(String id, int entryId) {

        try{

            StringBuffer cloudRequest = new StringBuffer();
            cloudRequest.append("{");
            cloudRequest.append("    \"cloud\": {");
            cloudRequest.append("        \"id\": \"removeBackup\",");
            cloudRequest.append("        \"topic\": \"request\",");
            cloudRequest.append("        \"backupPointId\": \"#ID#\",");
            cloudRequest.append("        \"backupId\": \"#EID#\",");
            cloudRequest.append("        \"retrieveBackupList\": \"true\"");
            cloudRequest.append("    }");
            cloudRequest.append("}");

            // entryId is written in decimal inside quotes, so 42 is sent as the JSON string "42"
            // rather than as a number.
            String strCloudRequest=cloudRequest.toString().replace("#ID#",EdUtils.e(id)).replace("#EID#",String.valueOf(entryId));

            try{
                Log.i("FuelAndCosts","invoking cloudRESTService: "+strCloudRequest);

                CloudBackupRemoveResponse retVal=new CloudBackupRemoveResponse();

                JSONObject response=invokeCloudService(strCloudRequest);
                Log.i("FuelAndCosts","cloudRESTService invoked successfully");

                String valResult=response.getJSONObject("cloud").getString("result");
                if(valResult.endsWith("success")) {
                    retVal.setRemoved(true);
                    retVal.setBackupEntryList(parseCloudBackupListFromResponse(response));
                    this.result=Constants.RESULT_SUCCESS;
                    this.errorMessage="success";
                }
                else{
                    this.result=Constants.RESULT_ERROR;
                    this.errorMessage="non success response from the service";
                }

                return retVal;
            }
            catch (Exception ex) {
                Log.e("FuelAndCosts","Exception while calling cloudRESTService:",ex);
                this.errorMessage=ex.getMessage();
            }

        }catch(Exception e) {
            Log.e("FuelAndCosts","Exception while preparing call to cloudRESTService:",e);
            this.errorMessage=e.getMessage();
        }

        return null;
    }

    /**
     * Stores data under backup point id with the given label and file name and asks for the
     * updated list. Unlike the other requests, it tests the reply's result-cloud field instead of
     * result.
     */
    public CloudBackupAddResponse cloudBackupAdd(String id, String label, String fileName, byte[] data) {

        try{

            StringBuffer cloudRequest = new StringBuffer();
            cloudRequest.append("{");
            cloudRequest.append("    \"cloud\": {");
            cloudRequest.append("        \"id\": \"addBackup\",");
            cloudRequest.append("        \"topic\": \"request\",");
            cloudRequest.append("        \"backupPointId\": \"#ID#\",");
            cloudRequest.append("        \"label\": #LABEL#,");
            cloudRequest.append("        \"fileName\": #FILE_NAME#,");
            cloudRequest.append("        \"retrieveBackupList\": \"true\",");
            cloudRequest.append("        \"data\": \"#DATA#\"");
            cloudRequest.append("    }");
            cloudRequest.append("}");

            // JSONObject.quote escapes the value and adds the surrounding quotes, which is why the
            // template has none around these two placeholders. For example, the label My "car" is
            // inserted as "My \"car\"" with the outer quotes included.
            String strCloudRequest=cloudRequest.toString().replace("#ID#",EdUtils.e(id)).replace("#LABEL#",JSONObject.quote(label)).replace("#FILE_NAME#",JSONObject.quote(fileName)).replace("#DATA#",Base64.encodeToString(data, Base64.NO_WRAP));


            try{
                Log.i("FuelAndCosts","invoking cloudRESTService: "+strCloudRequest);

                CloudBackupAddResponse retVal=new CloudBackupAddResponse();

                JSONObject response=invokeCloudService(strCloudRequest);
                Log.i("FuelAndCosts","cloudRESTService invoked successfully");

                String valResultCloud=response.getJSONObject("cloud").getString("result-cloud");
                // Parsing needs backupList in a success reply; without it the catch runs and null
                // is returned.
                if(valResultCloud.endsWith("success")) {
                    retVal.setStored(true);
                    retVal.setBackupEntryList(parseCloudBackupListFromResponse(response));
                    this.result=Constants.RESULT_SUCCESS;
                    this.errorMessage="success";
                }
                else{
                    this.result=Constants.RESULT_ERROR;
                    this.errorMessage="non success response from the service";
                }

                return retVal;

            }
            catch (Exception ex) {
                Log.e("FuelAndCosts","Exception while calling cloudRESTService:",ex);
                this.errorMessage=ex.getMessage();
            }

        }catch(Exception e) {
            Log.e("FuelAndCosts","Exception while preparing call to cloudRESTService:",e);
            this.errorMessage=e.getMessage();
        }

        return null;
    }

    /**
     * Downloads one backup entry. The entry holds decoded data and the file name only for a
     * success reply; a non-success reply returns an empty entry, and an exception returns null.
     */
    public CloudBackupEntry cloudBackupRetrieve(String id, int entryId) {

        try{

            StringBuffer cloudRequest = new StringBuffer();
            cloudRequest.append("{");
            cloudRequest.append("    \"cloud\": {");
            cloudRequest.append("        \"id\": \"retrieveBackup\",");
            cloudRequest.append("        \"topic\": \"request\",");
            cloudRequest.append("        \"backupPointId\": \"#ID#\",");
            cloudRequest.append("        \"backupId\": \"#EID#\"");
            cloudRequest.append("    }");
            cloudRequest.append("}");

            String strCloudRequest=cloudRequest.toString().replace("#ID#",EdUtils.e(id)).replace("#EID#",String.valueOf(entryId));


            try{

                CloudBackupEntry retVal=new CloudBackupEntry();

                JSONObject response=invokeCloudService(strCloudRequest);
                Log.i("FuelAndCosts","cloudRESTService invoked successfully");

                String valResult=response.getJSONObject("cloud").getString("result");
                if(valResult.endsWith("success")){
                    // Base64.DEFAULT decoding accepts line breaks in the data. Invalid Base64
                    // throws IllegalArgumentException, which the catch below also handles.
                    byte[] buff = Base64.decode(response.getJSONObject("cloud").getString("data"), Base64.DEFAULT);
                    retVal.setData(buff);
                    retVal.setFileName(response.getJSONObject("cloud").getString("fileName"));

                    this.result=Constants.RESULT_SUCCESS;
                    this.errorMessage="success";
                }
                else{
                    this.result=Constants.RESULT_ERROR;
                    this.errorMessage="non success response from the service";
                }

                return retVal;
            }
            catch (Exception ex) {
                Log.e("FuelAndCosts","Exception while calling cloudRESTService:",ex);
                this.errorMessage=ex.getMessage();
            }

        }catch(Exception e) {
            Log.e("FuelAndCosts","Exception while preparing call to cloudRESTService:",e);
            this.errorMessage=e.getMessage();
        }

        return null;
    }

    //backup and restore related
    private JSONObject invokeCloudService(String request) throws IOException, JSONException {
        // Posts request to the service endpoint and parses the whole reply body as one JSON
        // object. The endpoint address comes from EdUtils.d at run time.
        URL url = new URL(EdUtils.d("RwcRAkxGTBJYD0EfThFKBQ4RAUMWBAIGGk0GQBVANFoOQykPFytAABEBWQgTDAAbAx1aD3wNEwUBTBY="));

        URLConnection conn = url.openConnection();
        // setDoOutput(true) enables a request body; for an HTTP connection this also turns the
        // request into a POST.
        conn.setDoOutput(true);

        conn.setRequestProperty("Content-Type", "application/json");

        // Both timeouts are in milliseconds. When one expires, the call throws an IOException,
        // which the calling request method catches.
        conn.setConnectTimeout(Constants.BACKGROUND_SERVICE_CONN_TO);
        conn.setReadTimeout(Constants.BACKGROUND_SERVICE_READ_TO);

        // The writer uses the platform default charset, and closing it sends the body before the
        // reply is read.
        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
        wr.write(request);
        wr.close();

        StringBuilder sb = new StringBuilder();
        // For an HTTP connection, getInputStream throws an IOException when the server answers
        // with an error status, so the caller gets an exception instead of a reply.
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

        String line;
        while ((line = br.readLine()) != null) sb.append(line);
        br.close();

        // Throws JSONException if the body is empty or is not a JSON object.
        return new JSONObject(sb.toString());
    }

    /**
     * These getters report on the most recent request method call on this instance.
     */
    public int getResult() {
        return result;
    }

    public int getResultType() {
        return resultType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Reads cloud.backupList into entries in reply order. Each element needs id, label, fileName
     * and size; a missing field, or an id or size that is not a number, throws JSONException and
     * aborts the whole list.
     */
    private List<CloudBackupEntry> parseCloudBackupListFromResponse(JSONObject response) throws JSONException {
        JSONArray backupList=response.getJSONObject("cloud").getJSONArray("backupList");
        List<CloudBackupEntry> entries=new LinkedList<CloudBackupEntry>();

        for(int i=0;i<backupList.length();i++) {
            CloudBackupEntry entry=new CloudBackupEntry();
            entry.setId(backupList.getJSONObject(i).getInt("id"));
            entry.setLabel(backupList.getJSONObject(i).getString("label"));
            entry.setFileName(backupList.getJSONObject(i).getString("fileName"));
            entry.setSize(backupList.getJSONObject(i).getInt("size"));
            entries.add(entry);
        }

        return entries;
    }

}
