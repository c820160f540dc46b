/*
 * Runs one HTTP request on a background thread and keeps the response text in result, with
 * requestType deciding the URL, the request body and how the reply is read. A caller first calls
 * connect to set the type and clear the old result, then starts the task with at least three query
 * strings, and then polls getResult until it returns text. doInBackground builds the URL from
 * MyGame.serverUrl() plus an entry from the Data tables. It sends a form-encoded body from
 * getPostData2bytes, a JSON body from getPostdata2Json, or nothing. Most request data is read from
 * static fields of MMain and Data at the moment the request is built.
 */
package com.norrivex.hero.immortal.blade;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Network extends AsyncTask<String, String, String>{
	
	/**
	 * Set true by connect and false by disConnect; nothing in this class reads it.
	 */
	public boolean connected;
	/**
	 * A single object shared by every request this instance builds; type 16 puts the same keys
	 * each time, so each put replaces the earlier value.
	 */
	public JSONObject jsonBody = new JSONObject();
	/**
	 * Read in doInBackground, so it must be set through connect before execute.
	 */
	public byte requestType;
	/**
	 * Stays null until a 200 response has been read; a failed status or an exception leaves it
	 * null.
	 */
	public String result;
	/**
	 * Counts getResult calls since the last connect, disConnect or "fail".
	 */
	public int retryCount;
 	/**
 	 * Static, so it must hold the message before a type 20 request is built; it becomes index 3 of
 	 * the chat array.
 	 */
 	public static String strChat;
	
	public Network(){

	}
	
	/**
	 * Copies the values in index order; an empty input gives an empty array.
	 */
	private JSONArray getJsonArray(int[] value){
		JSONArray dataJsonArray = new JSONArray();
	    for (int i=0;i<value.length;i++)
	    	dataJsonArray.put(value[i]);         
	    
	    return dataJsonArray;
	}

	/**
	 * Each byte is widened to int, so a negative byte such as -1 stays -1 in the JSON.
	 */
	private JSONArray getJsonArray(byte[] value){
		JSONArray dataJsonArray = new JSONArray();
	    for (int i=0;i<value.length;i++)
	    	dataJsonArray.put(value[i]);         
	    
	    return dataJsonArray;
	}

	/**
	 * Builds an application/x-www-form-urlencoded body for types 9, 3, 24, 26, 29 and 33; any
	 * other type leaves the map empty and the method returns null.
	 */
	private byte[] getPostData2bytes() {
	    // LinkedHashMap keeps insertion order, so the fields go out in the order they are put.
	    Map<String, Object> params = new LinkedHashMap<>();
	    byte[] postDataBytes = null;
	        
	    if ( requestType==9) {
            params.put("id", MMain.USER_ID);
            params.put("name", MMain.USER_NAME);
            params.put("room", MMain.HP_PER);
            params.put("lv", MMain.heroLv);
            params.put("stage", MMain.STAGE_NO);
            // A slot value of -1 is sent as 0; the hair, face, fairy, pet and rider fields below
            // follow the same rule, but glove is sent as it is.
            for (int i = 0; i < 6; i++) {
                params.put("equip" + i, Data.equipNo[i] == -1 ? 0 : Data.equipNo[i]);
            }
            params.put("fairy", MMain.FAIRY_NO==-1?0:MMain.FAIRY_NO);
            params.put("pet", MMain.PET_NO==-1?0:MMain.PET_NO);
            params.put("rider", MMain.RIDER_NO==-1?0:MMain.RIDER_NO);
            params.put("gem", Data.totItem[0]);
            params.put("day", MMain.RETENTION_DAY);
            params.put("score0", MMain.HIGH_SCORE0);
            params.put("score1", MMain.HIGH_SCORE1);
            params.put("score2", MMain.HIGH_SCORE2);
            params.put("hair", MMain.HAIR_ID==-1?0:MMain.HAIR_ID);
            params.put("face", MMain.FACE_ID==-1?0:MMain.FACE_ID);
            params.put("glove", MMain.GLOVE_NO);
            params.put("date", MMain.INSTALL_DATE);
            params.put("score3", MMain.getTotalScore());
            params.put("auto", MMain.TOT_ENTER);
            params.put("country", MMain.CUR_LANGUAGE);
        }
        else if ( requestType==3) {
            params.put("name", MMain.USER_NAME);
            params.put("score0", MMain.HIGH_SCORE0);
            params.put("score1", MMain.HIGH_SCORE1);
            params.put("score2", MMain.HIGH_SCORE2);
        }
        else if ( requestType==24) {
            params.put("id", Data.saleItem);
            params.put("tot", Data.saleAmount);
            params.put("price", Data.salePrice);
            params.put("seller", MMain.USER_NAME);
        }
        else if ( requestType==26) {
            params.put("id", Data.saleItem);
            params.put("tot", Data.saleAmount);
            params.put("price", Data.salePrice);
            params.put("user", MMain.USER_NAME);
            params.put("st", Data.y2);
        }
        else if (requestType==29) {
            params.put("id", MMain.USER_ID);
                // Only the fields that are non-null are sent, so the body can hold just the id.
                if ( MMain.USER_NAME!=null )
                    params.put("name", MMain.USER_NAME);
                if ( MMain.FCM_TOKEN!=null )
                    params.put("token", MMain.FCM_TOKEN);
                if ( MMain.CUR_LANGUAGE!=null )
                    params.put("country", MMain.CUR_LANGUAGE);
        }
        else if ( requestType==33 ) {
                params.put("id", MMain.USER_ID);
                params.put("type", 2);
                params.put("reward", Data.E2[MMain.curEventId][2]);
                params.put("idx", Data.E2[MMain.curEventId][3]);
                params.put("amount", Data.E2[MMain.curEventId][4]);
        }


		// Joins the pairs as key=value with '&' between them, encoding both sides as UTF-8; for
		// example, the name "A B" with score0 5 becomes "name=A+B&score0=5".
		StringBuilder postData = new StringBuilder();
			
	    for (Map.Entry<String, Object> param : params.entrySet()) {
	        if (postData.length() != 0) postData.append('&');
				
	        try {
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
	
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
	
	            // Re-encoded on every pass, so after the loop it holds the full string.
	            postDataBytes = postData.toString().getBytes("UTF-8");
	        } catch ( UnsupportedEncodingException e) {
	            // UTF-8 is always supported, so in practice this branch does not run.
	            return null;
	        }
	    }

		return postDataBytes;
	}

	/**
	 * Builds the JSON body for type 16, an object of named arrays, and for type 20, a four-element
	 * array; any other type returns null.
	 */
	private byte[] getPostdata2Json() throws JSONException, UnsupportedEncodingException {
		byte[] postDataBytes = null;
		if ( requestType==16 ) {
			jsonBody.put("id", MMain.USER_ID);
			jsonBody.put("skillLv", getJsonArray(Data.skillLv));
			jsonBody.put("statLv", getJsonArray(Data.statLv));
            jsonBody.put("tutorialEnd", getJsonArray(Data.tutorialEnd));
            jsonBody.put("missionState", getJsonArray(Data.missionState));
            jsonBody.put("totEndQuest", getJsonArray(Data.totEndQuest));
            jsonBody.put("questState", getJsonArray(Data.questState));
            jsonBody.put("skillKey", getJsonArray(Data.skillKey));
            jsonBody.put("mapUnlock", getJsonArray(Data.mapUnlock));
            jsonBody.put("bossClear", getJsonArray(Data.bossClear));
            jsonBody.put("totItem", getJsonArray(Data.totItem));
            jsonBody.put("totRelic", getJsonArray(Data.totRelic));
            jsonBody.put("packageSale", getJsonArray(Data.packageSale));
            jsonBody.put("equipNo", getJsonArray(Data.equipNo));
            jsonBody.put("equipTot", getJsonArray(Data.equipTot));
            jsonBody.put("equipLv", getJsonArray(Data.equipLv));
            jsonBody.put("fairyTot", getJsonArray(Data.fairyTot));
            jsonBody.put("fairyLv", getJsonArray(Data.fairyLv));
            jsonBody.put("totPet", getJsonArray(Data.totPet));
            jsonBody.put("petLv", getJsonArray(Data.petLv));
            jsonBody.put("relicLv", getJsonArray(Data.relicLv));
            jsonBody.put("gloveTot", getJsonArray(Data.gloveTot));
            jsonBody.put("totRider", getJsonArray(Data.totRider));
            jsonBody.put("getCostume", getJsonArray(Data.getCostume));

            // gameLong, gameInt and gameByte are positional arrays, so reordering these puts
            // changes which value sits at each index.
            JSONArray data = new JSONArray();
            data.put(MMain.GOLDPASS_TIME);
            data.put(MMain.START_TIME);
            data.put(MMain.TOT_GOLD);
            jsonBody.put("gameLong", data);

            JSONArray data4 = new JSONArray();
            data4.put(MMain.TOT_SKILLPOINT);
            data4.put(MMain.CUR_SKILLPOINT);
            data4.put(MMain.TOT_SUMMONEQUIP);
            data4.put(MMain.ARENA_SCORE);
            data4.put(MMain.ARENA_WIN);
            data4.put(MMain.ARENA_LOSE);
            data4.put(MMain.TOT_DUNGEONCLEAR);
            data4.put(MMain.HIGH_SCORE0);
            data4.put(MMain.HIGH_SCORE1);
            data4.put(MMain.HIGH_SCORE2);
			data4.put(MMain.heroLv);
			data4.put(MMain.HERO_EXP);
			data4.put(MMain.TOT_MILEAGE);
            jsonBody.put("gameInt",data4);

            JSONArray data16 = new JSONArray();
            data16.put(MMain.SOLDIER_NO);
            data16.put(MMain.RIDER_NO);
            data16.put(MMain.PET_NO);
            data16.put(MMain.FAIRY_NO);
            data16.put(MMain.ADDEXP_PER);
            
            data16.put(MMain.GLOVE_NO);
            data16.put(MMain.WING_ID);
            data16.put(MMain.HAIR_ID);
            data16.put(MMain.FACE_ID);
            data16.put(MMain.GET_GOLDPASS);
            
            data16.put(MMain.GET_AIPASS);

			data16.put(MMain.GET_HEROCLUB);
			data16.put(MMain.TOT_CRAFTRUNE);
			data16.put(Data.runePoints[1]);
			data16.put(Data.runePoints[3]);
			data16.put(Data.runePoints[5]);

			data16.put(MMain.NO_ADS);
            jsonBody.put("gameByte",data16);

			postDataBytes = jsonBody.toString().getBytes("UTF-8");
		}
		else if ( requestType==20) {			
			JSONArray chatJsonArray = new JSONArray();
			// Explicit indices 0 to 3 fix the order: language code, rank, user name, message.
			chatJsonArray.put(0, MMain.LANGUAGE_CODE);	    
			chatJsonArray.put(1, MMain.MY_RANK);
			chatJsonArray.put(2, MMain.USER_NAME);
			chatJsonArray.put(3, strChat);
			postDataBytes = chatJsonArray.toString().getBytes("UTF-8");
		}

	    return postDataBytes;
	}

	@Override
	public String doInBackground(String... params) {
		StringBuilder sb = new StringBuilder();
		URL url;
		String full_host = "";
	
		// Types 5 and 6 pick the table by language: "zh" uses Data.c, "ko" uses Data.a, and any
		// other value uses Data.b.
		if ( requestType==5 || requestType==6 ) {
			if ( MMain.CUR_LANGUAGE.equals("zh"))// Chinese
				full_host = MyGame.serverUrl() + Data.c[requestType];
			else if ( MMain.CUR_LANGUAGE.equals("ko"))// Korean
				full_host = MyGame.serverUrl() + Data.a[requestType];
			else 
				full_host = MyGame.serverUrl() + Data.b[requestType];
		}
		else {
			if ( requestType==4 || requestType==15 )
				full_host = MyGame.serverUrl() + Data.a[requestType];
			else {
				// Non-null arguments are appended as a query; for example, "a=1", null, "c=3"
				// gives url?a=1&c=3, and params must have at least three elements.
				full_host = MyGame.serverUrl() + Data.a[requestType];
				if ( params[0]!=null )
					full_host += "?"+params[0];
				if ( params[1]!=null )
					full_host += "&"+params[1];
				if ( params[2]!=null )
					full_host += "&"+params[2];
			}
		}

	    HttpURLConnection con = null;
	    BufferedReader br = null;
		try {
			url = new URL(full_host);
		    con = (HttpURLConnection) url.openConnection();
	        if ( con != null) {
		        OutputStream os;
		        byte[] postDataBytes;
	        	if ( requestType==9 || requestType==3 || requestType==24 || requestType==26 || requestType==29 ||requestType==33 ) {
			        // setDoOutput(true) makes HttpURLConnection send a POST, so these types need
			        // no setRequestMethod call.
			        con.setDoOutput(true);
	
			        os = con.getOutputStream();
			        postDataBytes = getPostData2bytes();
			        os.write(postDataBytes);
			        os.close();
	        	}
	        	else if ( requestType==16|| requestType==20 ) {			    
				    con.setDoOutput(true);
				    con.setDoInput(true);
				    con.setRequestMethod("POST");
				    con.setRequestProperty("Content-Type", "application/json");
			 
				    os = con.getOutputStream();
				    postDataBytes = getPostdata2Json();
				    os.write(postDataBytes);
				    os.close();	    
	        	}
	        	else {
	                // Requests without a body are sent as GET with a 100000 ms connect timeout and
	                // no caching.
	                con.setConnectTimeout(100000);
		            con.setUseCaches(false);
	        	}
		        	
	        // Only HTTP 200 sets result; any other status is logged and result stays null, so
	        // getResult later returns "fail".
	        if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
	            br = new BufferedReader(new InputStreamReader(con.getInputStream()));
	            if ( requestType==5 || requestType==6) {
	            	String line = "";
	                while (true) {					
	        			line = br.readLine();
	        			if ( line==null )
	        				break;
	        			// Types 5 and 6 keep line breaks between lines; the trim then removes the
	        			// last one.
	        			sb.append(line + "\n");
	                }
	                result = sb.toString().trim();
	            }
	            else if ( requestType==1 || requestType==2 || requestType==10 || requestType==32 || requestType==12 ||
	            		  requestType==18 || requestType==21 || requestType==30 || requestType==23 || requestType==27 || 
	            		  requestType==28 || requestType==31 || requestType==34 ) {
	                while (true) {
	                    String line = br.readLine();
	                	if ( line==null ) {
	                		break;
	                	}
	            		// These types join the lines with no separator.
	            		sb.append(line);
	                }
	                result = sb.toString().trim();
	            }
	        	else
	        		result = sb.append(br.readLine()).toString().trim();
					        	
	            br.close();
	        }
	        else
	        	MMain.LOG(">>>>>>>>>>>>>>>>>>>CONNECT FAIL [ "+requestType+" ] ====");
	        
	        con.disconnect();
	        }
	        
		}
		catch(Exception e) {
			// Any exception leaves result as it was, null after connect, and the finally block
			// still releases the connection.
			System.out.println(">>>>>>>>>>>>>>>>>>> Net connect Exception : "+ e);
		}
		finally {
			if ( br!=null ) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
			if ( con!=null )
				con.disconnect();
		}
	    
	    // The value is returned to AsyncTask and is also kept in the field for getResult.
	    return result;
	}
	

	/**
	 * Only prepares state and does not start the request; resetting result makes getResult wait
	 * for this request's reply instead of returning an old one.
	 */
	public void connect(byte type) {
		requestType = type;
		connected = true;
		retryCount = 0;
		result = null;
	}
	
	/**
	 * Leaves result as it is.
	 */
	public void disConnect() {
		connected = false;
		retryCount = 0;
	}
	
	/**
	 * Counts every call. With no result, calls 1 to 100 return null and call 101 returns "fail"
	 * and resets the count, so polling can start over.
	 */
	public String getResult() {
		retryCount++;
		if ( result==null ) {
			if ( retryCount>100 ) {
				retryCount = 0;
				return "fail";
			}
			else
				return null;
		}// if
		else
			return result;
	}
	
    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }
}
