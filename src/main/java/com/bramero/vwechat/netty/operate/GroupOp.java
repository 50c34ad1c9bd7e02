/*
 * Sends group-management requests to the server and reports each outcome through a ResultCallback.
 * Each public operation first returns silently if its callback is null. Otherwise it queues a task
 * on a single-thread executor, and that task fills a protobuf builder (TaskGroup, or RequestAction
 * for roles), gives it a fresh random request id and hands the encoded bytes with that id to
 * ReqServerBack. Response code 0 becomes onSuccess with the UTF-8 content and server time; any
 * other code, or a transport error, becomes onError. Callers share one instance obtained through
 * getInstance.
 */
package com.bramero.vwechat.netty.operate;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.common.ReqServerBack;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroupOp {

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile GroupOp instance;
    /**
     * One worker thread, so queued requests are built and passed to sendRequest one at a time, in
     * the order the methods were called; the singleton shares this executor across all callers.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Only the application context is kept, so the shared instance does not hold on to whichever
     * screen-level context first called getInstance.
     */
    private final Context appContext;

    private GroupOp(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * The first check skips locking once the instance exists, and the second check inside the lock
     * stops two racing threads from each creating one. The context matters only on the first call;
     * later contexts are ignored apart from having their class name logged at error level.
     */
    public static GroupOp getInstance(Context context) {
        Log.e("GroupOp", context.getClass().getName());
        if (instance == null) {
            synchronized (GroupOp.class) {
                if (instance == null) {
                    instance = new GroupOp(context);
                }
            }
        }

        return instance;
    }

    /**
     * Sends the member list with the creator's entry removed, while the creator goes separately as
     * createUserTel; the call returns at once and the outcome arrives only through the callback.
     */
    public void inviteMembers(final long taskId, final String creator, final String members, final ResultCallback callback) {

        // With a null callback nothing is queued or sent and no error is raised; every method
        // below starts with the same check.
        if (callback != null) {
        } else {
            return;
        }

        // The builder work and the send happen later on the executor thread, not on the caller's
        // thread.
        executor.submit(new Runnable() {

            @Override
            public void run() {
                VWTProtocol.TaskGroup.Builder g = VWTProtocol.TaskGroup.newBuilder();
                g.setTaskId(taskId);
                g.setDestinationType(1);
                // The type value is what sets these otherwise similar TaskGroup requests apart: 4
                // here, 2 in renameGroup, 1 in createGroup, 5 in removeMembers, 8 in
                // setGroupMembers, 3 in getGroupInfo and 6 in joinGroup.
                g.setType(4);
                // The id is read back from the builder in the sendRequest call, so the id inside
                // the message and the id given to ReqServerBack are the same.
                g.setRequestId(UUID.randomUUID().toString());
                // A null creator makes the protobuf setter throw inside the task; submit keeps
                // that exception in a Future that nothing reads, so the callback is then never
                // called.
                g.setCreateUserTel(creator);
                // Example: members "A,B,C" with creator "B" becomes "A,B,C," and then "A,C,", so a
                // trailing comma remains; members "B" alone becomes "".
                g.setTaskMembers((members + ",").replace(creator + ",", ""));
                ReqServerBack.getInstance(appContext).sendRequest(g.getRequestId(), VWTProtocol.Packet.Head.TaskGroup, g.build().toByteString(), new ReqServerBack.ResponseCallback() {

                    @Override
                    public void onResponse(VWTProtocol.Response response) {
                        // Only code 0 counts as success; for any other code the server's content
                        // text is passed on unchanged as the error message.
                        if (response.getResponseCode() == 0) {
                            callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                        } else {
                            callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                        }
                    }

                    @Override
                    public void onError(int rel) {
                        // A transport failure carries no server text, so msg is the empty string
                        // and rel is the code ReqServerBack reported.
                        callback.onError(rel, "");
                    }
                });

            }
        });
    }

    /**
     * Sends the new name with an explicitly empty member string; unlike inviteMembers and
     * createGroup, no member list is built here.
     */
    public void renameGroup(final long taskId, final String createUserTel, final String newName, final ResultCallback callback) {

        if (callback != null) {
        } else {
            return;
        }

        executor.submit(new Runnable() {

            @Override
            public void run() {
                VWTProtocol.TaskGroup.Builder g = VWTProtocol.TaskGroup.newBuilder();
                g.setTaskId(taskId);
                g.setDestinationType(1);
                g.setType(2);
                g.setRequestId(UUID.randomUUID().toString());
                g.setCreateUserTel(createUserTel);
                g.setTaskName(newName);
                g.setTaskMembers("");

                ReqServerBack.getInstance(appContext).sendRequest(g.getRequestId(), VWTProtocol.Packet.Head.TaskGroup, g.build().toByteString(), new ReqServerBack.ResponseCallback() {

                    @Override
                    public void onResponse(VWTProtocol.Response response) {
                        if (response.getResponseCode() == 0) {
                            callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                        } else {
                            callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                        }
                    }

                    @Override
                    public void onError(int rel) {
                        callback.onError(rel, "");
                    }
                });

            }
        });
    }

    /**
     * Leaves taskId unset, since there is no group yet; the reply content on success is passed to
     * the callback as text.
     */
    public void createGroup(final String creator, final String friends, final ResultCallback callback) {

        if (callback != null) {
        } else {
            return;
        }

        executor.submit(new Runnable() {

            @Override
            public void run() {
                VWTProtocol.TaskGroup.Builder g = VWTProtocol.TaskGroup.newBuilder();
                g.setDestinationType(1);
                g.setType(1);
                g.setRequestId(UUID.randomUUID().toString());
                g.setCreateUserTel(creator);
                // Same creator stripping as inviteMembers: friends "C,D" with creator "A" gives
                // "C,D,", because there is nothing to remove but the comma is still appended.
                g.setTaskMembers((friends + ",").replace(creator + ",", ""));
                ReqServerBack.getInstance(appContext).sendRequest(g.getRequestId(), VWTProtocol.Packet.Head.TaskGroup, g.build().toByteString(), new ReqServerBack.ResponseCallback() {

                    @Override
                    public void onResponse(VWTProtocol.Response response) {
                        if (response.getResponseCode() == 0) {
                            callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                        } else {
                            callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                        }
                    }

                    @Override
                    public void onError(int rel) {
                        callback.onError(rel, "");
                    }
                });

            }
        });

    }

    /**
     * Sends the member string exactly as given, with no creator removal and no comma appended,
     * unlike inviteMembers.
     */
    public void removeMembers(final long taskId, final String creator, final String toRemoveMembers, final ResultCallback callback) {
        if (callback != null) {
        } else {
            return;
        }

        executor.submit(new Runnable() {

            @Override
            public void run() {
                VWTProtocol.TaskGroup.Builder g = VWTProtocol.TaskGroup.newBuilder();
                g.setTaskId(taskId);
                g.setDestinationType(1);
                g.setType(5);
                g.setRequestId(UUID.randomUUID().toString());
                g.setCreateUserTel(creator);
                g.setTaskMembers(toRemoveMembers);

                ReqServerBack.getInstance(appContext).sendRequest(g.getRequestId(), VWTProtocol.Packet.Head.TaskGroup, g.build().toByteString(), new ReqServerBack.ResponseCallback() {

                    @Override
                    public void onResponse(VWTProtocol.Response response) {
                        if (response.getResponseCode() == 0) {
                            callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                        } else {
                            callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                        }
                    }

                    @Override
                    public void onError(int rel) {
                        callback.onError(rel, "");
                    }
                });

            }
        });
    }

    /**
     * Like removeMembers, this passes members through untouched; the request differs only in its
     * type value.
     */
    public void setGroupMembers(final long taskId, final String creator, final String members, final ResultCallback callback) {
        if (callback != null) {
        } else {
            return;
        }

        executor.submit(new Runnable() {

            @Override
            public void run() {
                VWTProtocol.TaskGroup.Builder g = VWTProtocol.TaskGroup.newBuilder();
                g.setTaskId(taskId);
                g.setDestinationType(1);
                g.setType(8);
                g.setRequestId(UUID.randomUUID().toString());
                g.setCreateUserTel(creator);
                g.setTaskMembers(members);
                ReqServerBack.getInstance(appContext).sendRequest(g.getRequestId(), VWTProtocol.Packet.Head.TaskGroup, g.build().toByteString(), new ReqServerBack.ResponseCallback() {

                    @Override
                    public void onResponse(VWTProtocol.Response response) {
                        if (response.getResponseCode() == 0) {
                            callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                        } else {
                            callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                        }
                    }

                    @Override
                    public void onError(int rel) {
                        callback.onError(rel, "");
                    }
                });

            }
        });
    }

    /** Asks for the group's current name and members (TaskGroup type 3); members: the ids not known here. */
    public void getGroupInfo(final long taskId, final String creator, final String members, final ResultCallback callback) {
        // The reply content goes to onSuccess as raw UTF-8 text, and reading a name or members out
        // of it is left to the callback.
        if (callback == null) {
            return;
        }
        executor.submit(new Runnable() {

            @Override
            public void run() {
                VWTProtocol.TaskGroup.Builder g = VWTProtocol.TaskGroup.newBuilder();
                g.setTaskId(taskId);
                g.setDestinationType(1);
                g.setType(3);
                g.setRequestId(UUID.randomUUID().toString());
                g.setCreateUserTel(creator);
                g.setTaskMembers(members);
                ReqServerBack.getInstance(appContext).sendRequest(g.getRequestId(), VWTProtocol.Packet.Head.TaskGroup, g.build().toByteString(), new ReqServerBack.ResponseCallback() {

                    @Override
                    public void onResponse(VWTProtocol.Response response) {
                        if (response.getResponseCode() == 0) {
                            callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                        } else {
                            callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                        }
                    }

                    @Override
                    public void onError(int rel) {
                        callback.onError(rel, "");
                    }
                });
            }
        });
    }

    /**
     * Uses a RequestAction with type 9 and a JSON body instead of a TaskGroup, and goes out under
     * the RequestAction packet head rather than TaskGroup.
     */
    public void setMemberRole(final long taskId, final String members, final ResultCallback callback) {
        if (callback != null) {
        } else {
            return;
        }

        executor.submit(new Runnable() {

            @Override
            public void run() {
                VWTProtocol.RequestAction.Builder g = VWTProtocol.RequestAction.newBuilder();
                g.setRequestId(UUID.randomUUID().toString());
                g.setType(9);
                JSONObject json = new JSONObject();
                // taskId goes in as a Long and the members string under the key roleId; corpId is
                // read from LoginUtil when the task runs, not when the method is called.
                json.put("taskId", Long.valueOf(taskId));
                json.put("roleId", members);
                json.put("corpId", LoginUtil.getCorpID());
                g.setContent(json.toString());
                ReqServerBack.getInstance(appContext).sendRequest(g.getRequestId(), VWTProtocol.Packet.Head.RequestAction, g.build().toByteString(), new ReqServerBack.ResponseCallback() {

                    @Override
                    public void onResponse(VWTProtocol.Response response) {
                        if (response.getResponseCode() == 0) {
                            callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                        } else {
                            callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                        }
                    }

                    @Override
                    public void onError(int rel) {
                        callback.onError(rel, "");
                    }
                });

            }
        });
    }

    /**
     * The caller's tel fills both createUserTel and taskMembers, making one person both the
     * requester and the sole member named.
     */
    public void joinGroup(final long groupId, final String tel, final String token, final ResultCallback callback) {
        if (callback != null) {
        } else {
            return;
        }

        executor.submit(new Runnable() {

            @Override
            public void run() {
                VWTProtocol.TaskGroup.Builder g = VWTProtocol.TaskGroup.newBuilder();
                g.setTaskId(groupId);
                // Of the TaskGroup requests built here, only this one carries a token and a
                // corpId, and the corpId is read from LoginUtil on the executor thread.
                g.setToken(token);
                g.setDestinationType(1);
                g.setType(6);
                g.setRequestId(UUID.randomUUID().toString());
                g.setCreateUserTel(tel);
                g.setTaskMembers(tel);
                g.setCorpId(LoginUtil.getCorpID());
                ReqServerBack.getInstance(appContext).sendRequest(g.getRequestId(), VWTProtocol.Packet.Head.TaskGroup, g.build().toByteString(), new ReqServerBack.ResponseCallback() {

                    @Override
                    public void onResponse(VWTProtocol.Response response) {
                        if (response.getResponseCode() == 0) {
                            callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());
                        } else {
                            callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                        }
                    }

                    @Override
                    public void onError(int rel) {
                        callback.onError(rel, "");
                    }
                });

            }
        });
    }


    /**
     * Each reply or transport error from ReqServerBack leads to one call on this interface:
     * onSuccess for code 0, onError otherwise.
     */
    public interface ResultCallback {
        /**
         * message is the response content decoded as UTF-8, and timestamp is the response's server
         * time.
         */
        public void onSuccess(String message, long timestamp);

        /**
         * rel is either the server's nonzero response code, with that response's content as msg,
         * or ReqServerBack's error code, with msg empty.
         */
        public void onError(int rel, String msg);
    }
}
