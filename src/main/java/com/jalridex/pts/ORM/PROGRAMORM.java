/*
 * Storable copy of a Program: extending SugarRecord lets Sugar ORM persist its public fields as a
 * table row, and Parcelable lets the same object pass between components. The Program constructor
 * maps the snake_case fields onto camel-case ones. The parcel constructor and writeToParcel move
 * all twelve fields in the same order, with duration last as an int.
 */
package com.jalridex.pts.ORM;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalridex.pts.Model.Program;
import com.orm.SugarRecord;

public class PROGRAMORM extends SugarRecord implements Parcelable {
    public String idx;
    public String programId;
    public String category;
    public String title;
    public String subTitle;
    public String image;
    public String createTime;
    public String startTime;
    public String piidx;
    public String episodeNum;
    public String replay;
    /**
     * Defaults to 0; neither the no-arg constructor nor the Program constructor assigns it, since
     * Program has no matching field.
     */
    public int duration = 0;

    /**
     * Sugar ORM creates records through a no-argument constructor when it loads rows, so this one
     * must remain.
     */
    public PROGRAMORM() {
    }

    protected PROGRAMORM(Parcel in) {
        idx = in.readString();
        programId = in.readString();
        category = in.readString();
        title = in.readString();
        subTitle = in.readString();
        image = in.readString();
        createTime = in.readString();
        startTime = in.readString();
        piidx = in.readString();
        episodeNum = in.readString();
        replay = in.readString();
        // duration is read last as an int, matching writeToParcel; the eleven strings before it
        // must stay in the same order.
        duration = in.readInt();
    }

    public PROGRAMORM(Program program) {
        this.idx = program.idx;
        this.programId = program.program_id;
        this.category = program.category;
        this.title = program.title;
        this.subTitle = program.sub_title;
        this.image = program.image;
        this.createTime = program.create_time;
        this.startTime = program.start_time;
        this.piidx = program.piidx;
        this.episodeNum = program.episode_num;
        this.replay = program.replay;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idx);
        dest.writeString(programId);
        dest.writeString(category);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(image);
        dest.writeString(createTime);
        dest.writeString(startTime);
        dest.writeString(piidx);
        dest.writeString(episodeNum);
        dest.writeString(replay);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PROGRAMORM> CREATOR = new Creator<PROGRAMORM>() {
        @Override
        public PROGRAMORM createFromParcel(Parcel in) {
            return new PROGRAMORM(in);
        }

        @Override
        public PROGRAMORM[] newArray(int size) {
            return new PROGRAMORM[size];
        }
    };
}
