/*
 * Reads a roster query element from a pull parser into a RosterPacket. Each item element becomes
 * one entry, and nested group elements add group names to the current item. Parsing stops at the
 * closing query tag.
 */
package org.jivesoftware.smack.provider;

import java.io.IOException;

import org.jivesoftware.smack.packet.RosterPacket;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The RosterProvider parses Roster packets.
 *
 */
public class RosterPacketProvider extends IQProvider<RosterPacket> {

    public static final RosterPacketProvider INSTANCE = new RosterPacketProvider();

    private RosterPacketProvider() {
        // Singleton class
    }

    @Override
    public RosterPacket parse(XmlPullParser parser, int initialDepth)
            throws IOException, XmlPullParserException {
        RosterPacket roster = new RosterPacket();
        RosterPacket.Item item = null;
        	
        // The parser still sits on the opening query tag here, before the first next() call, so
        // ver comes from that tag and is null if it is absent.
        roster.setVersion(parser.getAttributeValue("", "ver"));
        
        outerloop: while (true) {
            int eventType = parser.next();
            switch (eventType) {
            case XmlPullParser.START_TAG:
                switch (parser.getName()) {
                case "item":
                    String jid = parser.getAttributeValue("", "jid");
                    String name = parser.getAttributeValue("", "name");
                    // Create item.
                    item = new RosterPacket.Item(jid, name);
                    item.setItemStatus(RosterPacket.ItemStatus.fromString(parser.getAttributeValue("", "ask")));
                    String subscription = parser.getAttributeValue("", "subscription");
                    if (subscription == null) {
                        // A missing subscription attribute defaults to none; valueOf throws
                        // IllegalArgumentException for any value that matches no constant name.
                        subscription = "none";
                    }
                    item.setItemType(RosterPacket.ItemType.valueOf(subscription));
                    break;
                case "group":
                    // nextText consumes up to the group end tag, so the END_TAG branch never sees
                    // group; blank or whitespace-only names are skipped.
                    String groupName = parser.nextText();
                    if (groupName != null && groupName.trim().length() > 0) {
                        item.addGroupName(groupName);
                    }
                    break;
                }
                break;
            case XmlPullParser.END_TAG:
                switch (parser.getName()) {
                case "item":
                    // The item is added only at its end tag, so every nested group is already
                    // attached.
                    roster.addRosterItem(item);
                    break;
                case "query":
                    break outerloop;
                }
            }
        }
        return roster;
    }

}
