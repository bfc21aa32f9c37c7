/*
 * Turns a server response listing professional and friend shares into SharingRequest objects for
 * those still pending. Entries from "pros" that are already client verified and entries from
 * "friends" with status Accepted are skipped. The pro logo bitmap is loaded while the request is
 * built and is transient, so Java serialization drops it.
 */
package com.fenrovo.android.model;

import android.graphics.Bitmap;

import com.fenrovo.android.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SharingRequest extends Object implements Serializable {

    public enum SharingRequestType implements Serializable {PRO,FRIEND}
    private SharingRequestType type;
    private String name;
    private int shareId;
    private transient Bitmap proLogo;

    public int getShareId() {
        return shareId;
    }

    public SharingRequestType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Bitmap getProLogo() {
        return proLogo;
    }
    private SharingRequest(SharingRequestType type, String name, int share){
        this.type=type;
        this.name=name;
        this.shareId=share;
    }

    /**
     * Returns null for a verified pro so the caller can skip it; otherwise the id comes from proId
     * and the logo is fetched only when logoURL is present.
     */
    public static SharingRequest createProSharingRequest(JSONObject jsonObject) throws Exception{

        if(jsonObject.getBoolean("clientVerified"))
            return null;
        SharingRequest sharingRequest = new SharingRequest(SharingRequestType.PRO,jsonObject.getString("name")
                ,jsonObject.getInt("proId"));
        if(jsonObject.has("logoURL"))
            sharingRequest.proLogo = Utils.getBitmapFromURL(jsonObject.getString("logoURL"));

                return sharingRequest;
    }
    public static SharingRequest createFriendSharingRequest(JSONObject jsonObject) throws Exception{
        if(jsonObject.getString("userStatus").equals("Accepted")) return null;
                return new SharingRequest(SharingRequestType.FRIEND,jsonObject.getString("name")
                        ,jsonObject.getInt("id"));

    }


    public static List<SharingRequest> buildSharingRequests(JSONObject response){
        try{
            // Both keys must be present; null is returned, not an empty list, when either is
            // missing or when both arrays are empty.
            if(response == null || !response.has("pros") || !response.has("friends"))
                return null;
            if(((response.has("pros") && response.getJSONArray("pros").length()==0)
                    || (!response.has("pros"))) &&
                    ((response.has("friends") && response.getJSONArray("friends").length()==0) ||
                    (!response.has("friends"))))
                return null;
            List<SharingRequest> sharingRequests = new ArrayList<SharingRequest>();
            SharingRequest sharingRequest;
            // Pros are added before friends, so the list keeps that grouping, each in array order.
            for(int i=0;i<response.getJSONArray("pros").length();i++){
                sharingRequest = SharingRequest.createProSharingRequest(response.getJSONArray("pros").getJSONObject(i));
                if(sharingRequest != null)
                    sharingRequests.add(sharingRequest);

            }


            for(int i=0;i<response.getJSONArray("friends").length();i++){
                sharingRequest = SharingRequest.createFriendSharingRequest(response.getJSONArray("friends").getJSONObject(i));
                if(sharingRequest != null)
                    sharingRequests.add(sharingRequest);
            }
            return sharingRequests;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }




}
