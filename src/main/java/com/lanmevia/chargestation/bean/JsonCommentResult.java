/*
 * Response wrapper whose "commentItem" key holds a comment that can be passed between Android
 * components as a Parcelable and converted into a JsonComment. writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order, and CREATOR links them for
 * the framework. toJsonComment builds a separate JsonComment whose lists can change independently
 * of this object.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JsonCommentResult extends JsonBase {

    @SerializedName("commentItem")
    public JsonCommentResultInfo info;

    public static class JsonCommentResultInfo implements Parcelable {
        public static final String KEY = "JsonCommentResult";

        @SerializedName("id")
        public int id;
        @SerializedName("userId")
        public int userId;
        @SerializedName("name")
        public String name;
        @SerializedName("imageURL")
        public String imageURL;
        @SerializedName("ownerImageURLs")
        public List<String> carLogos;
        @SerializedName("comment")
        public String comment;
        @SerializedName("commentImageURLs")
        public List<String> commentImageURLs;
        @SerializedName("commentDate")
        public Date commentDate;
        @SerializedName("replyCount")
        public int replyCount;
        @SerializedName("praiseFlag")
        public boolean praiseFlag;
        @SerializedName("mark")
        public int mark;

        /**
         * Copies scalar fields and copies both URL lists into new lists; pointId, pointName,
         * pointAddress and praiseInfos keep JsonComment's defaults.
         */
        public JsonComment toJsonComment() {
            JsonComment jc = new JsonComment();
            jc.id = this.id;
            jc.userId = this.userId;
            // Goes through setName because the field is private; the stored name stays raw and is
            // masked later by getName.
            jc.setName(this.name);
            jc.imageURL = this.imageURL;
            jc.commentDate = this.commentDate;
            jc.replyCount = this.replyCount;
            jc.praiseFlag = this.praiseFlag;
            jc.comment = this.comment;
            jc.mark = this.mark;

            if (this.commentImageURLs != null) {
                jc.commentImageURLs = new ArrayList<String>(this.commentImageURLs.size());
                jc.commentImageURLs.addAll(this.commentImageURLs);
            } else {
                jc.commentImageURLs = null;
            }

            if (this.carLogos != null) {
                jc.carLogos = new ArrayList<String>(this.carLogos.size());
                jc.carLogos.addAll(this.carLogos);
            } else {
                jc.carLogos = null;
            }

            // With replys null, getRemainReplys on the result returns replyCount unchanged.
            jc.replys = null;
            return jc;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(userId);
            dest.writeString(name);
            dest.writeString(imageURL);
            // commentDate is dereferenced, so it must be set before parceling; it travels as epoch
            // milliseconds.
            dest.writeLong(commentDate.getTime());
            dest.writeInt(replyCount);
            // The flag travels as 1 or 0; the reader treats only 1 as true.
            dest.writeInt(praiseFlag ? 1 : 0);
            dest.writeString(comment);
            dest.writeInt(mark);
            // A null list is replaced by an empty list on this object itself before writing, so
            // after parceling the field is no longer null here, and the reader always gets a list.
            if (commentImageURLs != null) {
                dest.writeStringList(commentImageURLs);
            } else {
                this.commentImageURLs = new ArrayList<String>();
                dest.writeStringList(commentImageURLs);
            }
            if (carLogos != null) {
                dest.writeStringList(carLogos);
            } else {
                this.carLogos = new ArrayList<String>();
                dest.writeStringList(carLogos);
            }

        }

        public JsonCommentResultInfo() {

        }

        /**
         * Reads in exactly the order writeToParcel writes; adding a field means changing both, or
         * every later value is read from the wrong position.
         */
        public JsonCommentResultInfo(Parcel source) {
            this.id = source.readInt();
            this.userId = source.readInt();
            this.name = source.readString();
            this.imageURL = source.readString();
            this.commentDate = new Date(source.readLong());
            this.replyCount = source.readInt();
            this.praiseFlag = source.readInt() == 1 ? true : false;
            this.comment = source.readString();
            this.mark = source.readInt();
            this.commentImageURLs = new ArrayList<String>();
            source.readStringList(this.commentImageURLs);

            this.carLogos = new ArrayList<String>();
            source.readStringList(this.carLogos);
        }

        /**
         * Framework entry point for rebuilding instances from a Parcel, delegating to the Parcel
         * constructor.
         */
        public static final Creator<JsonCommentResultInfo> CREATOR = new Creator<JsonCommentResultInfo>() {
            @Override
            public JsonCommentResultInfo[] newArray(int size) {
                return new JsonCommentResultInfo[size];
            }

            @Override
            public JsonCommentResultInfo createFromParcel(Parcel source) {
                return new JsonCommentResultInfo(source);
            }
        };
    }

}
