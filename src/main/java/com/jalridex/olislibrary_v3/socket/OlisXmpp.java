/*
 * Keeps one XMPP session over TCP with Smack, logs in with the given credentials and keeps a
 * multi-user room joined. connectRoom stores the room and credentials, builds the join step and
 * calls login, which runs connect, optional account creation and login on a new thread.
 * Authentication schedules rejoinTask, which every 3 seconds joins the room if it is not joined. A
 * closed or failed connection calls login again, and a failed login is retried after a random
 * delay. Chat, room and other message stanzas go to three listeners, each run through a Handler.
 */
package com.jalridex.olislibrary_v3.socket;

import android.os.Handler;

import com.jalridex.olislibrary_v3.tool.JJLog;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class OlisXmpp implements IncomingChatMessageListener {

    private XMPPTCPConnection connection;
    private MultiUserChat multiUserChat;
    private String xmppDomain = "", roomJid, username, password, host = "";
    private int port = 5222;
    private OnMsgListener onMsgListener, onRoomMsgListener, onAsyncMsgListener;
    /**
     * Bound to the Looper of the thread that constructs this object, so that thread needs a
     * Looper, and all listener callbacks run on it.
     */
    private Handler handler = new Handler();
    private OnJoinRoomListener joinRoomListener;
    /**
     * lock guards connection setup, teardown, joining and sending. running is cleared only by
     * onDestroy and is checked before each login and each reschedule of rejoinTask.
     */
    private final Object lock = new Object();
    private AtomicBoolean running = new AtomicBoolean(true);
    private Thread loginThread;

    public OlisXmpp(String domain, String host, int port) {
        this.xmppDomain = domain;
        this.host = host;
        this.port = port;
    }

    public OlisXmpp setOnMsgListener(OnMsgListener onMsgListener) {
        this.onMsgListener = onMsgListener;
        return this;
    }

    public OlisXmpp setOnRoomMsgListener(OnMsgListener onRoomMsgListener) {
        this.onRoomMsgListener = onRoomMsgListener;
        return this;
    }

    public OlisXmpp setOnAsyncMsgListener(OnMsgListener onAsyncMsgListener) {
        this.onAsyncMsgListener = onAsyncMsgListener;
        return this;
    }

    /**
     * Any close of the session, clean or on error, and a failed automatic reconnect each start a
     * full login with the stored credentials; authentication, first or resumed, restarts the
     * rejoin timer.
     */
    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void connected(XMPPConnection connection) {
            JJLog.e("connected");
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            JJLog.e("authenticated " + resumed);
            scheduleRejoin();
        }

        @Override
        public void connectionClosed() {
            JJLog.e("connectionClosed");
            login(username, password);
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            JJLog.e("connectionClosedOnError");
            login(username, password);
        }

        @Override
        public void reconnectionSuccessful() {
            JJLog.e("reconnectionSuccessful");
        }

        @Override
        public void reconnectingIn(int seconds) {
            JJLog.e("reconnectingIn");
        }

        @Override
        public void reconnectionFailed(Exception e) {
            JJLog.e("reconnectionFailed");
            login(username, password);
        }
    };

    /**
     * Reschedules itself on every run, so it repeats every 3 seconds while running is true, and it
     * calls the join step only while the room is not joined.
     */
    private Runnable rejoinTask = new Runnable() {
        @Override
        public void run() {
            if (joinRoomListener != null && (multiUserChat == null || !multiUserChat.isJoined())) {
                joinRoomListener.onJoinRoom();
            }
            scheduleRejoin();
        }
    };

    /**
     * Until this is called, joinRoomListener is null and rejoinTask never joins.
     */
    public void connectRoom(String room, String id, String pass) {
        this.roomJid = room;
        this.username = id;
        this.password = pass;
        joinRoomListener = new OnJoinRoomListener() {
            @Override
            public void onJoinRoom() {
                try {
                    // Returns quietly when not connected or not authenticated, and rejoinTask
                    // tries again 3 seconds later. The room object is looked up once per login
                    // because login resets it to null; join errors are printed and retried on the
                    // next tick.
                    synchronized (lock) {
                        if (!isConnected() || !connection.isAuthenticated()) {
                            return;
                        }

                        EntityBareJid jid = (EntityBareJid) JidCreate.bareFrom(room);
                        Resourcepart nickname = Resourcepart.from(id);

                        if (multiUserChat == null) {
                            MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
                            multiUserChat = manager.getMultiUserChat(jid);
                        }
                        addRoomListener();
                        if (multiUserChat != null) {
                            multiUserChat.join(nickname);
                        }
                    }
                } catch (Exception e) {
                    JJLog.e("join Exception " + e.toString());
                    e.printStackTrace();
                }
            }
        };
        login(id, pass);
    }

    /**
     * Synchronized on both the object and lock, so overlapping calls from connection callbacks and
     * delayed retries run one at a time. It resets the room object, drops the current connection
     * without starting another login, interrupts the previous login thread and starts a new one.
     */
    private synchronized void login(String id, String pass) {
        this.username = id;
        this.password = pass;
        this.multiUserChat = null;

        synchronized (lock) {
            if (!running.get()) {
                return;
            }

            disconnectConnection();

            if (loginThread != null && !loginThread.isInterrupted()) {
                loginThread.interrupt();
                loginThread = null;
            }

            loginThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The connection object is made once and reused by later logins, so its
                        // listeners are attached only here; the connection listener is removed
                        // first so it is registered once.
                        if (connection == null) {
                            connection = new XMPPTCPConnection(buildConfiguration());
                            connection.removeConnectionListener(connectionListener);
                            connection.addConnectionListener(connectionListener);
                            connection.addAsyncStanzaListener(new StanzaListener() {
                                @Override
                                public void processStanza(Stanza stanza) {
                                    // The filter passes only message stanzas, so the cast holds;
                                    // bodiless messages are dropped. A chat message with a body
                                    // can also reach newIncomingMessage, so both listeners may see
                                    // it.
                                    if (onAsyncMsgListener != null && handler != null && stanza != null && ((Message) stanza).getBody() != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                onAsyncMsgListener.OnMsg((Message) stanza);
                                            }
                                        });
                                    }
                                }
                            }, new AndFilter(MessageTypeFilter.NORMAL_OR_CHAT));
                        }

                        connection.connect();

                        // Account creation is tried on every login where the server offers it; any
                        // failure there is printed and the login still goes on.
                        try {
                            AccountManager accountManager = AccountManager.getInstance(connection);
                            if (accountManager.supportsAccountCreation()) {
                                accountManager.createAccount(Localpart.from(id), pass);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // An existing login is not treated as an error, so the chat listener is
                        // still registered.
                        try {
                            connection.login(id, pass);
                        } catch (SmackException.AlreadyLoggedInException e1) {
                            e1.printStackTrace();
                        }

                        registerChatListener();
                    } catch (Exception e) {
                        // Any failure in connecting or logging in retries the whole login:
                        // nextInt(20) gives 0 to 19, so the delay is 10 to 29 seconds, e.g. 7
                        // gives 17000 ms.
                        e.printStackTrace();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                login(id, pass);
                            }
                        }, (new Random().nextInt(20) + 10) * 1000);
                    }
                }
            });
            loginThread.start();
        }
    }

    /**
     * Removing before posting leaves at most one pending rejoinTask, so repeated authentications
     * do not stack timers.
     */
    private void scheduleRejoin() {
        if (handler != null && running.get()) {
            handler.removeCallbacks(rejoinTask);
            handler.postDelayed(rejoinTask, 3000);
        }
    }

    /**
     * TLS is required; if the domain text cannot be parsed, the error is printed and the builder
     * goes on without a domain.
     */
    private XMPPTCPConnectionConfiguration buildConfiguration() {
        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        try {
            builder.setXmppDomain(JidCreate.domainBareFrom(xmppDomain));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        builder.setHost(host);
        builder.setPort(port);
        return builder.build();
    }

    /**
     * Removing before adding keeps this object registered once on the ChatManager across repeated
     * logins.
     */
    private void registerChatListener() {
        ChatManager chatManager = ChatManager.getInstanceFor(connection);
        chatManager.removeListener(this);
        chatManager.addIncomingListener(this);
    }

    /**
     * Clears running first, so any delayed login still pending finds it false and does nothing,
     * and rejoinTask is no longer rescheduled.
     */
    public void onDestroy() {
        synchronized (lock) {
            running.set(false);
            handler.removeCallbacks(rejoinTask);
            disconnectConnection();
        }
    }

    private void disconnectConnection() {
        synchronized (lock) {
            if (isConnected()) {
                // disconnect calls connectionClosed at once; this close is meant, so it starts no
                // second login.
                connection.removeConnectionListener(connectionListener);
                connection.disconnect();
                connection.addConnectionListener(connectionListener);
            }
        }
    }

    private boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /**
     * Sends a group chat message to the stored room. When not connected it returns without
     * sending; any other failure, including no room object yet, is printed and the message is
     * dropped.
     */
    public void sendMessageToRoom(String message) {
        synchronized (lock) {
            if (!isConnected()) {
                return;
            }
            try {
                EntityBareJid jid = (EntityBareJid) JidCreate.bareFrom(roomJid);
                Message msg = new Message(jid, Message.Type.groupchat);
                msg.setBody(message);
                multiUserChat.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bodiless room messages are ignored; the rest go to onRoomMsgListener on the handler thread.
     */
    private MessageListener roomMessageListener = new MessageListener() {
        @Override
        public void processMessage(final Message message) {
            if (message == null || message.getBody() == null) {
                return;
            }
            if (onRoomMsgListener != null && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRoomMsgListener.OnMsg(message);
                    }
                });
            }
        }
    };

    private void addRoomListener() {
        multiUserChat.removeMessageListener(roomMessageListener);
        multiUserChat.addMessageListener(roomMessageListener);
    }

    /**
     * Called by ChatManager for one-to-one chat messages; bodiless ones are skipped and the rest
     * go to onMsgListener on the handler thread.
     */
    @Override
    public void newIncomingMessage(EntityBareJid entityBareJid, final Message message, Chat chat) {
        if (message == null || message.getBody() == null) {
            return;
        }
        if (onMsgListener != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onMsgListener.OnMsg(message);
                }
            });
        }
    }

    public interface OnMsgListener {
        void OnMsg(Message message);
    }

    public interface OnJoinRoomListener {
        void onJoinRoom();
    }
}
