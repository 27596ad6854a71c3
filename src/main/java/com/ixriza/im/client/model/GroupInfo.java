/*
 * Describes a group and converts it into an IMGroupInfo. The conversion copies id, name, portrait
 * and extra, and takes bizType from the level extra.
 */
package com.ixriza.im.client.model;

import com.ixriza.im.client.message.GroupTextVoiceLevelExtra;
import com.ixriza.im.entry.IMGroupInfo;

/** a group: its name, picture, the game's extra and the levels needed to speak in it */
public class GroupInfo {
    public enum GroupType {
        Normal(0),
        System(1);

        /**
         * The number each type stands for, read through value().
         */
        private final int value;

        GroupType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public String target;
    public String name;
    public String portrait;
    public String extra;
    /**
     * A group starts as Normal unless something sets System.
     */
    public GroupType type = GroupType.Normal;
    public GroupTextVoiceLevelExtra groupTextVoiceLevelExtra;

    public IMGroupInfo toIMGroupInfo() {
        IMGroupInfo info = new IMGroupInfo();
        info.groupId = target;
        info.name = name;
        info.portrait = portrait;
        info.extra = extra;
        // Without a level extra, the converted info carries a null bizType.
        info.bizType = groupTextVoiceLevelExtra == null ? null : groupTextVoiceLevelExtra.bizType;
        return info;
    }
}
