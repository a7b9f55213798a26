/*
 * Groups everything one module detail holds: the module's own settings, a set of style image
 * pairs, and lists of videos, links, clocks, photos, actors and plot items, each its own nested
 * type. Every type implements Parcelable, so the whole tree moves through a Parcel in one call.
 * The outer writeToParcel delegates to each nested type, and the Parcel constructors rebuild the
 * tree through each type's CREATOR. Several item types keep their image link private, let Gson
 * fill it from the image_url key, and expose it only through a getter that turns an empty link
 * into an empty string.
 */
package com.jalridex.pts.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalridex.olislibrary_v3.tool.JAVATool;

import java.util.ArrayList;
import java.util.List;

public class ModuleDetail implements Parcelable {


    /**
     * Written with writeParcelable, so a null value comes back as null, and a set value is rebuilt
     * through ModuleEntity's CREATOR.
     */
    public ModuleEntity module;
    /**
     * Holds the per-section style image pairs. It is parcelled as one nested object, so its own
     * writeToParcel decides how each section list is stored.
     */
    public ModuleStylesEntity moduleStyles;
    /**
     * This list and the five below are written with writeList, which tags each element with its
     * class. After reading, a null list comes back as an empty ArrayList, not null.
     */
    public List<ModuleVideoEntity> moduleVideo;
    public List<ModuleLinkEntity> moduleLink;
    public List<ModuleClockEntity> moduleClock;
    public List<ModulePhotoEntity> modulePhoto;
    public List<ModuleActorEntity> moduleActor;
    public List<ModulePlotEntity> modulePlot;
    /**
     * Module-wide settings: a link, a background, and begin and end times kept as plain text that
     * is never parsed in this file.
     */
    public static class ModuleEntity implements Parcelable {

        public String _module;
        public String link;
        public String background;
        public String begin_time;
        public String end_time;

        /**
         * Sets only _module. The other four fields stay null until assigned, and writeString
         * stores those nulls so readString returns them as null.
         */
        public ModuleEntity(String _module) {
            this._module = _module;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes five strings in a fixed order. The Parcel constructor below must read them in
            // exactly this sequence, or values land in the wrong fields without any error.
            dest.writeString(this._module);
            dest.writeString(this.link);
            dest.writeString(this.background);
            dest.writeString(this.begin_time);
            dest.writeString(this.end_time);
        }

        public ModuleEntity() {
        }

        protected ModuleEntity(Parcel in) {
            this._module = in.readString();
            this.link = in.readString();
            this.background = in.readString();
            this.begin_time = in.readString();
            this.end_time = in.readString();
        }

        /**
         * readParcelable in the outer constructor finds this field by name, so it must stay
         * public, static and named CREATOR.
         */
        public static final Parcelable.Creator<ModuleEntity> CREATOR = new Parcelable.Creator<ModuleEntity>() {
            @Override
            public ModuleEntity createFromParcel(Parcel source) {
                return new ModuleEntity(source);
            }

            @Override
            public ModuleEntity[] newArray(int size) {
                return new ModuleEntity[size];
            }
        };
    }

    /**
     * Keeps one list per style section. Every item is a background and front image pair, and all
     * eight nested item types share that same two-string layout and parcel format.
     */
    public static class ModuleStylesEntity implements Parcelable {
        public List<MainEntity> main;
        public List<LinkEntity> link;
        public List<ClockEntity> clock;
        public List<PhotoEntity> photo;
        public List<ActivityEntity> activity;
        public List<ActorEntity> actor;
        public List<PlotEntity> plot;
        public List<WatermarkEntity> watermark;
        /**
         * Item for the main section. background is written before front, and each sibling type
         * below uses the same order.
         */
        public static class MainEntity implements Parcelable {

            public String background;
            public String front;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.background);
                dest.writeString(this.front);
            }

            public MainEntity() {
            }

            protected MainEntity(Parcel in) {
                this.background = in.readString();
                this.front = in.readString();
            }

            public static final Parcelable.Creator<MainEntity> CREATOR = new Parcelable.Creator<MainEntity>() {
                @Override
                public MainEntity createFromParcel(Parcel source) {
                    return new MainEntity(source);
                }

                @Override
                public MainEntity[] newArray(int size) {
                    return new MainEntity[size];
                }
            };
        }

        /**
         * Style pair for the link section. It is a separate type from ModuleLinkEntity, which
         * holds a title and a target link instead.
         */
        public static class LinkEntity implements Parcelable {

            public String background;
            public String front;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.background);
                dest.writeString(this.front);
            }

            public LinkEntity() {
            }

            protected LinkEntity(Parcel in) {
                this.background = in.readString();
                this.front = in.readString();
            }

            public static final Parcelable.Creator<LinkEntity> CREATOR = new Parcelable.Creator<LinkEntity>() {
                @Override
                public LinkEntity createFromParcel(Parcel source) {
                    return new LinkEntity(source);
                }

                @Override
                public LinkEntity[] newArray(int size) {
                    return new LinkEntity[size];
                }
            };
        }

        /**
         * Style pair for the clock section. Its layout has nothing in common with
         * ModuleClockEntity's title, file path and image link.
         */
        public static class ClockEntity implements Parcelable {

            public String background;
            public String front;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.background);
                dest.writeString(this.front);
            }

            public ClockEntity() {
            }

            protected ClockEntity(Parcel in) {
                this.background = in.readString();
                this.front = in.readString();
            }

            public static final Parcelable.Creator<ClockEntity> CREATOR = new Parcelable.Creator<ClockEntity>() {
                @Override
                public ClockEntity createFromParcel(Parcel source) {
                    return new ClockEntity(source);
                }

                @Override
                public ClockEntity[] newArray(int size) {
                    return new ClockEntity[size];
                }
            };
        }

        /**
         * Style pair for the photo section, read back through createTypedArrayList with this
         * type's CREATOR.
         */
        public static class PhotoEntity implements Parcelable {

            public String background;
            public String front;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.background);
                dest.writeString(this.front);
            }

            public PhotoEntity() {
            }

            protected PhotoEntity(Parcel in) {
                this.background = in.readString();
                this.front = in.readString();
            }

            public static final Parcelable.Creator<PhotoEntity> CREATOR = new Parcelable.Creator<PhotoEntity>() {
                @Override
                public PhotoEntity createFromParcel(Parcel source) {
                    return new PhotoEntity(source);
                }

                @Override
                public PhotoEntity[] newArray(int size) {
                    return new PhotoEntity[size];
                }
            };
        }

        /**
         * Style pair for the activity section. The outer class has no activity item list, so only
         * styling for this section is carried.
         */
        public static class ActivityEntity implements Parcelable {

            public String background;
            public String front;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.background);
                dest.writeString(this.front);
            }

            public ActivityEntity() {
            }

            protected ActivityEntity(Parcel in) {
                this.background = in.readString();
                this.front = in.readString();
            }

            public static final Parcelable.Creator<ActivityEntity> CREATOR = new Parcelable.Creator<ActivityEntity>() {
                @Override
                public ActivityEntity createFromParcel(Parcel source) {
                    return new ActivityEntity(source);
                }

                @Override
                public ActivityEntity[] newArray(int size) {
                    return new ActivityEntity[size];
                }
            };
        }

        /**
         * Style pair for the actor section, separate from ModuleActorEntity, which holds an
         * actor's name, description and part.
         */
        public static class ActorEntity implements Parcelable {

            public String background;
            public String front;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.background);
                dest.writeString(this.front);
            }

            public ActorEntity() {
            }

            protected ActorEntity(Parcel in) {
                this.background = in.readString();
                this.front = in.readString();
            }

            public static final Parcelable.Creator<ActorEntity> CREATOR = new Parcelable.Creator<ActorEntity>() {
                @Override
                public ActorEntity createFromParcel(Parcel source) {
                    return new ActorEntity(source);
                }

                @Override
                public ActorEntity[] newArray(int size) {
                    return new ActorEntity[size];
                }
            };
        }

        /**
         * Style pair for the plot section, separate from ModulePlotEntity, which holds plot text
         * and its image.
         */
        public static class PlotEntity implements Parcelable {

            public String background;
            public String front;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.background);
                dest.writeString(this.front);
            }

            public PlotEntity() {
            }

            protected PlotEntity(Parcel in) {
                this.background = in.readString();
                this.front = in.readString();
            }

            public static final Parcelable.Creator<PlotEntity> CREATOR = new Parcelable.Creator<PlotEntity>() {
                @Override
                public PlotEntity createFromParcel(Parcel source) {
                    return new PlotEntity(source);
                }

                @Override
                public PlotEntity[] newArray(int size) {
                    return new PlotEntity[size];
                }
            };
        }

        /**
         * Style pair for the watermark section. Unlike its siblings, it is stored with writeList,
         * so each element is written with its class name and read back with this class's loader.
         */
        public static class WatermarkEntity implements Parcelable {

            public String background;
            public String front;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.background);
                dest.writeString(this.front);
            }

            public WatermarkEntity() {
            }

            protected WatermarkEntity(Parcel in) {
                this.background = in.readString();
                this.front = in.readString();
            }

            public static final Parcelable.Creator<WatermarkEntity> CREATOR = new Parcelable.Creator<WatermarkEntity>() {
                @Override
                public WatermarkEntity createFromParcel(Parcel source) {
                    return new WatermarkEntity(source);
                }

                @Override
                public WatermarkEntity[] newArray(int size) {
                    return new WatermarkEntity[size];
                }
            };
        }
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Typed lists write only a count and each element's fields, with no class names. The
            // reader must therefore call createTypedArrayList with the matching CREATOR in this
            // same order, and a null list reads back as null.
            dest.writeTypedList(this.main);
            dest.writeTypedList(this.link);
            dest.writeTypedList(this.clock);
            dest.writeTypedList(this.photo);
            dest.writeTypedList(this.activity);
            dest.writeTypedList(this.actor);
            dest.writeTypedList(this.plot);
            // watermark uses the generic writeList format, so it has to be read with readList
            // rather than createTypedArrayList. Mixing the two formats would misalign every read
            // after it.
            dest.writeList(this.watermark);
        }

        public ModuleStylesEntity() {
        }

        protected ModuleStylesEntity(Parcel in) {
            // All pair types share one layout, so swapping two of these lines would not throw; it
            // would quietly put one section's images into another.
            this.main = in.createTypedArrayList(MainEntity.CREATOR);
            this.link = in.createTypedArrayList(LinkEntity.CREATOR);
            this.clock = in.createTypedArrayList(ClockEntity.CREATOR);
            this.photo = in.createTypedArrayList(PhotoEntity.CREATOR);
            this.activity = in.createTypedArrayList(ActivityEntity.CREATOR);
            this.actor = in.createTypedArrayList(ActorEntity.CREATOR);
            this.plot = in.createTypedArrayList(PlotEntity.CREATOR);
            // readList only appends into a list it is given, so the empty ArrayList must exist
            // first. A null watermark written earlier therefore reads back as an empty list.
            this.watermark = new ArrayList<WatermarkEntity>();
            in.readList(this.watermark, WatermarkEntity.class.getClassLoader());
        }

        public static final Parcelable.Creator<ModuleStylesEntity> CREATOR = new Parcelable.Creator<ModuleStylesEntity>() {
            @Override
            public ModuleStylesEntity createFromParcel(Parcel source) {
                return new ModuleStylesEntity(source);
            }

            @Override
            public ModuleStylesEntity[] newArray(int size) {
                return new ModuleStylesEntity[size];
            }
        };
    }

    /**
     * One video entry: an id, a title, a link, and an image link that is reachable only through
     * getImage_url.
     */
    public static class ModuleVideoEntity implements Parcelable {

        public String idx;
        public String title;
        public String link;
        @SerializedName("image_url")
        private String imageUrl;

        /**
         * Returns the empty string when JAVATool.isStringAllEmpty flags imageUrl, and the stored
         * value otherwise. The photo, actor and plot entries use the same check.
         */
        public String getImage_url() {
            if (JAVATool.isStringAllEmpty(imageUrl))
                return "";
            return imageUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // imageUrl is written raw, so an empty or null value comes back unchanged, and the
            // getter still applies its check after unparcelling.
            dest.writeString(this.idx);
            dest.writeString(this.title);
            dest.writeString(this.link);
            dest.writeString(this.imageUrl);
        }

        public ModuleVideoEntity() {
        }

        protected ModuleVideoEntity(Parcel in) {
            this.idx = in.readString();
            this.title = in.readString();
            this.link = in.readString();
            this.imageUrl = in.readString();
        }

        public static final Parcelable.Creator<ModuleVideoEntity> CREATOR = new Parcelable.Creator<ModuleVideoEntity>() {
            @Override
            public ModuleVideoEntity createFromParcel(Parcel source) {
                return new ModuleVideoEntity(source);
            }

            @Override
            public ModuleVideoEntity[] newArray(int size) {
                return new ModuleVideoEntity[size];
            }
        };
    }

    /**
     * Title and target link for one entry of moduleLink, written as two strings in that order.
     */
    public static class ModuleLinkEntity implements Parcelable {

        public String title;
        public String link;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.link);
        }

        public ModuleLinkEntity() {
        }

        protected ModuleLinkEntity(Parcel in) {
            this.title = in.readString();
            this.link = in.readString();
        }

        public static final Parcelable.Creator<ModuleLinkEntity> CREATOR = new Parcelable.Creator<ModuleLinkEntity>() {
            @Override
            public ModuleLinkEntity createFromParcel(Parcel source) {
                return new ModuleLinkEntity(source);
            }

            @Override
            public ModuleLinkEntity[] newArray(int size) {
                return new ModuleLinkEntity[size];
            }
        };
    }

    /**
     * Clock entry. Unlike the other item types, its image_url is a public field with no getter, so
     * callers see whatever value was set or parsed, including null.
     */
    public static class ModuleClockEntity implements Parcelable {

        public String title;
        public String file_path;
        public String image_url;

        /**
         * Sets all three fields at once. The no-argument constructor below leaves them all null.
         */
        public ModuleClockEntity(String title, String file_path, String image_url) {
            this.title = title;
            this.file_path = file_path;
            this.image_url = image_url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.file_path);
            dest.writeString(this.image_url);
        }

        public ModuleClockEntity() {
        }

        protected ModuleClockEntity(Parcel in) {
            this.title = in.readString();
            this.file_path = in.readString();
            this.image_url = in.readString();
        }

        public static final Parcelable.Creator<ModuleClockEntity> CREATOR = new Parcelable.Creator<ModuleClockEntity>() {
            @Override
            public ModuleClockEntity createFromParcel(Parcel source) {
                return new ModuleClockEntity(source);
            }

            @Override
            public ModuleClockEntity[] newArray(int size) {
                return new ModuleClockEntity[size];
            }
        };
    }

    /**
     * Photo entry with an image link plus begin and end times, kept as text and not parsed here.
     */
    public static class ModulePhotoEntity implements Parcelable {

        /**
         * Gson fills this from the JSON key image_url, and outside code reads it through
         * getImage_url.
         */
        @SerializedName("image_url")
        private String imageUrl;
        public String begin_time;
        public String end_time;

        public String getImage_url() {
            if (JAVATool.isStringAllEmpty(imageUrl))
                return "";
            return imageUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.imageUrl);
            dest.writeString(this.begin_time);
            dest.writeString(this.end_time);
        }

        public ModulePhotoEntity() {
        }

        protected ModulePhotoEntity(Parcel in) {
            this.imageUrl = in.readString();
            this.begin_time = in.readString();
            this.end_time = in.readString();
        }

        public static final Parcelable.Creator<ModulePhotoEntity> CREATOR = new Parcelable.Creator<ModulePhotoEntity>() {
            @Override
            public ModulePhotoEntity createFromParcel(Parcel source) {
                return new ModulePhotoEntity(source);
            }

            @Override
            public ModulePhotoEntity[] newArray(int size) {
                return new ModulePhotoEntity[size];
            }
        };
    }

    /**
     * Actor entry holding a name, an image link, a description and a part. The getter below is the
     * only outside read path for the image link.
     */
    public static class ModuleActorEntity implements Parcelable {

        public String name;
        @SerializedName("image_url")
        private String imageUrl;
        public String description;
        public String part;

        public String getImage_url() {
            if (JAVATool.isStringAllEmpty(imageUrl)) {
                return "";
            }
            return imageUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is name, imageUrl, description, part. All four are strings, so a
            // mismatched read order in the constructor would not fail; it would only mislabel
            // values.
            dest.writeString(this.name);
            dest.writeString(this.imageUrl);
            dest.writeString(this.description);
            dest.writeString(this.part);
        }

        public ModuleActorEntity() {
        }

        protected ModuleActorEntity(Parcel in) {
            this.name = in.readString();
            this.imageUrl = in.readString();
            this.description = in.readString();
            this.part = in.readString();
        }

        public static final Parcelable.Creator<ModuleActorEntity> CREATOR = new Parcelable.Creator<ModuleActorEntity>() {
            @Override
            public ModuleActorEntity createFromParcel(Parcel source) {
                return new ModuleActorEntity(source);
            }

            @Override
            public ModuleActorEntity[] newArray(int size) {
                return new ModuleActorEntity[size];
            }
        };
    }

    /**
     * Plot entry that pairs a block of content text with an image link.
     */
    public static class ModulePlotEntity implements Parcelable {

        @SerializedName("image_url")
        private String imageUrl;
        public String content;

        public String getImage_url() {
            if (JAVATool.isStringAllEmpty(imageUrl))
                return "";
            return imageUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.imageUrl);
            dest.writeString(this.content);
        }

        public ModulePlotEntity() {
        }

        protected ModulePlotEntity(Parcel in) {
            this.imageUrl = in.readString();
            this.content = in.readString();
        }

        public static final Parcelable.Creator<ModulePlotEntity> CREATOR = new Parcelable.Creator<ModulePlotEntity>() {
            @Override
            public ModulePlotEntity createFromParcel(Parcel source) {
                return new ModulePlotEntity(source);
            }

            @Override
            public ModulePlotEntity[] newArray(int size) {
                return new ModulePlotEntity[size];
            }
        };
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // module and moduleStyles go first with writeParcelable, which records each class name so
        // readParcelable can find the matching CREATOR.
        dest.writeParcelable(this.module, flags);
        dest.writeParcelable(this.moduleStyles, flags);
        // The six item lists follow in a fixed order, and the private constructor reads them back
        // in the same sequence.
        dest.writeList(this.moduleVideo);
        dest.writeList(this.moduleLink);
        dest.writeList(this.moduleClock);
        dest.writeList(this.modulePhoto);
        dest.writeList(this.moduleActor);
        dest.writeList(this.modulePlot);
    }

    public ModuleDetail() {
    }

    /**
     * Private, so rebuilding from a Parcel goes only through CREATOR. It must read fields in
     * exactly the order writeToParcel wrote them.
     */
    private ModuleDetail(Parcel in) {
        // A null module comes back as null, since writeParcelable stores a null marker in place of
        // a class name.
        this.module = in.readParcelable(ModuleEntity.class.getClassLoader());
        this.moduleStyles = in.readParcelable(ModuleStylesEntity.class.getClassLoader());
        // Each list is created empty before readList because readList only adds into a given list.
        // As a result, none of the six lists is null after unparcelling.
        this.moduleVideo = new ArrayList<ModuleVideoEntity>();
        in.readList(this.moduleVideo, ModuleVideoEntity.class.getClassLoader());
        this.moduleLink = new ArrayList<ModuleLinkEntity>();
        in.readList(this.moduleLink, ModuleLinkEntity.class.getClassLoader());
        this.moduleClock = new ArrayList<ModuleClockEntity>();
        in.readList(this.moduleClock, ModuleClockEntity.class.getClassLoader());
        this.modulePhoto = new ArrayList<ModulePhotoEntity>();
        in.readList(this.modulePhoto, ModulePhotoEntity.class.getClassLoader());
        this.moduleActor = new ArrayList<ModuleActorEntity>();
        in.readList(this.moduleActor, ModuleActorEntity.class.getClassLoader());
        this.modulePlot = new ArrayList<ModulePlotEntity>();
        in.readList(this.modulePlot, ModulePlotEntity.class.getClassLoader());
    }

    /**
     * This is the entry point for rebuilding a ModuleDetail from a Parcel. Android looks it up by
     * name, so it must stay public, static and named CREATOR.
     */
    public static final Creator<ModuleDetail> CREATOR = new Creator<ModuleDetail>() {
        @Override
        public ModuleDetail createFromParcel(Parcel source) {
            return new ModuleDetail(source);
        }

        @Override
        public ModuleDetail[] newArray(int size) {
            return new ModuleDetail[size];
        }
    };
}
