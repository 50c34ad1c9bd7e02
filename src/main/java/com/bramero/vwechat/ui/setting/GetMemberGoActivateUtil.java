/*
 * Finds organization members who have not activated their accounts and offers ways to invite them.
 * WeixinService supplies each member's chain of parent departments. A background task walks the
 * subtree under the second entry of that chain level by level, then queries each collected
 * department for unactivated members, keeping at most 100. startWorkTwo does this for the
 * logged-in user when today's date differs from the one last saved by saveActivateTime; it
 * publishes the result in the static infos list and posts an EventBus event. startCheckAllMember
 * does it for every member id and stores each result as JSON in ACache. showActivateDialog shows a
 * bottom sheet whose buttons call back to the caller.
 */
package com.bramero.vwechat.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.contact.userinvite.view.impl.UserInviteActivity;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@NotProguard
public class GetMemberGoActivateUtil {



/**
 * An id and name pair for one department. Equality compares both fields, so List.contains can drop
 * departments that were already collected.
 */
@NotProguard
    public class PartBean<T1,T2>{
    PartBean(@NonNull T1 data1,@NonNull  T2 data2){
        this.data1=data1;
        this.data2=data2;
}
    public  final  T1 data1;
    public  final  T2 data2;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PartBean<?, ?> partBean = (PartBean<?, ?>) o;
        // Two pairs with the same id but different names count as different, so both would be kept
        // in a part list.
        return Objects.equals(data1, partBean.data1) &&
                Objects.equals(data2, partBean.data2);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals and combines them with the usual 31 multiplier, so equal
        // pairs always hash alike.
        int result = data1 != null ? data1.hashCode() : 0;
        return 31 * result + (data2 != null ? data2.hashCode() : 0);
    }
}



  /**
   * Set by startWorkTwo to the second entry of the user's department chain, which is also the root
   * the background walk starts from. reset clears it.
   */
  public  static PartBean<String ,String> mineTopCrop;
    /**
     * Holds the last entry of the most recently read chain. Each member in startCheckAllMember
     * overwrites it, and so does startWorkTwo.
     */
    private PartBean<String ,String> curCrop;

    public static GetMemberGoActivateUtil instant;
    private ACache mcache = ACache.get();

    public GetMemberGoActivateUtil(){
        if(mcache==null){
            mcache = ACache.get();
        }
    }

    /**
     * Returns the stored instance when one has been assigned. Otherwise it builds a new object on
     * each call and does not keep it.
     */
    public  static  GetMemberGoActivateUtil getInstant(){
        if(instant!=null){
            return  instant;
        }
        else {
            return new GetMemberGoActivateUtil();
        }
    }
    public GroupBean groupBean = null;
    /**
     * The shared result list. startWorkOne fills it with a group's unactivated members, and
     * GetAllUnActivateMemTask fills it for the user's department tree. It is null after reset
     * until one of them runs again.
     */
    public  static  List<WeixinInfo> infos = new ArrayList<>();





    private SharedPreferences getSharedPreferences()
    {
        // The preferences file name joins this class name with the current corp id, so each corp
        // keeps its own last-activation date. Mode 0 is private.
        return VWeChatApplication.getApplication().getSharedPreferences(VWeChatApplication.getInstance().checkToOle(GetMemberGoActivateUtil.class.getName() + LoginUtil.getCorpID()), 0);
    }




    public boolean getActivateTime(){
        SharedPreferences sharedPreferences = getSharedPreferences();
        // The "" default means a corp with no saved date always gets true. After saveActivateTime
        // runs, this returns false for the rest of that day.
        return !getCurDate().equals(sharedPreferences.getString("activateInfo", ""));
    }




    public String getCurDate(){
        // Formats the date as zero-padded year-month-day digits. This string is the value saved
        // and compared under "activateInfo".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date());
    }




         public  List<WeixinInfo>getInviteMemberList(String corpid){
             List<WeixinInfo> list = new ArrayList<>();
             // GetAllUnActivateMemTask2 writes JSON under "activite" plus the root department id.
             // The argument must therefore be that department id, which getTopCorpid returns for a
             // member id.
             String json = mcache.getAsString("activite"+(corpid));
             list = JSON.parseArray(json, WeixinInfo.class);
           return list;
         }

            public  String getTopCorpid(String memberid){
                // Reads the root department id that the GetAllUnActivateMemTask2 constructor
                // stored under "activite" plus the member id. Department ids and member ids share
                // the same key prefix.
                return  mcache.getAsString("activite"+(memberid));
    }

        public  void reset(){
              // Clears the static state so the next getInstant call and the next task start from
              // nothing.
              infos = null;
              instant = null;
             mineTopCrop = null;
    }




    /**
     * Saves today's date for getActivateTime. startWorkTwo does not call this itself, so its
     * once-a-day gate only takes effect after a caller saves the date.
     */
    public  void  saveActivateTime(){
        String curDate = getCurDate();
        SharedPreferences sharedPreferences = getSharedPreferences();
        sharedPreferences.edit().putString("activateInfo", curDate).apply();
    }

    Dialog dialog = null;


    public interface DialogOnclick{
    void   onShareWeixin();
    void  onSendMsg();
    void onCopy();


}
public void showActivateDialog(Activity activity ,DialogOnclick listener){
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = null;
    // A new layout is inflated on every call, so the click listeners below always attach to the
    // views now on screen.
    layout = inflater.inflate(R.layout.dialog_person_activate, null);
    AlertDialog.Builder builder;

    // The dialog is built once for each instance and reused later. Later calls show it again with
    // the freshly inflated layout.
    if (dialog == null) {
        builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);

        dialog = builder.create();
    }

    // show() runs the dialog's creation, which installs AlertDialog's own layout. Setting the
    // window content afterwards replaces it with the inflated sheet.
    dialog.show();
    dialog.setCanceledOnTouchOutside(true);
    dialog.getWindow().setContentView(layout);
    // The cancel button only dismisses the dialog. Each of the other three buttons calls the
    // listener first and then dismisses.
    layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            dialog.dismiss();

        }

    });
    layout.findViewById(R.id.share_weixin2).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
        listener.onShareWeixin();
            dialog.dismiss();
        }
    });
    layout.findViewById(R.id.share_sendmsg).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            listener.onSendMsg();
            dialog.dismiss();

        }
    });
    layout.findViewById(R.id.share_copy).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            listener.onCopy();
            dialog.dismiss();

        }
    });




    WindowManager.LayoutParams layoutParams;

    // Makes the window background transparent and stretches the sheet to full width at the bottom,
    // so only the inflated layout is visible.
    Window window = dialog.getWindow();
    if (window != null) {
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

}
/**
 * Maps a level number to that level's departments for GetAllUnActivateMemTask. Level 1 holds the
 * root.
 */
Map<Integer,List<BaseContactBean>> mapParts = new HashMap<>();
    /**
     * The user's ordered list of departments to query, filled by startWorkTwo and then by
     * GetAllUnActivateMemTask.
     */
    private final List<PartBean<String ,String>> allParts = new ArrayList<>();
            @SuppressWarnings("unchecked")
            public void   startCheckAllMember(){
                // Member ids are joined by "#". Splitting an empty string gives one empty id, so
                // the loop still runs once.
                String ids = LoginUtil.getAllMemberID();
                List<String> idsarr =  java.util.Arrays.asList(ids.split("#"));
                if (!(idsarr == null || idsarr.size() <= 0)) {
                    for (String memberID : idsarr) {
                        List<PartBean<String ,String>> partlist = new ArrayList<>();
                        List<BaseContactBean> allSuperDeptbyMemberID = weixinService.getAllSuperDeptbyMemberID(memberID);
                        PartBean<String, String> mk = null;
                        int size = allSuperDeptbyMemberID.size();
                        // A chain with fewer than two entries gives no root, and that member is
                        // skipped.
                        if (size >= 2) {
                            mk = new PartBean<>(allSuperDeptbyMemberID.get(1).getId(), allSuperDeptbyMemberID.get(1).getName());
                            // The chain's last two entries go first in the part list, so their
                            // members are queried before the subtree of the root at index 1.
                            partlist.add(curCrop = new PartBean<>(allSuperDeptbyMemberID.get(size-1).getId(), allSuperDeptbyMemberID.get(size-1).getName()));
                            partlist.add(new PartBean<>(allSuperDeptbyMemberID.get(size-2).getId(), allSuperDeptbyMemberID.get(size-2).getName()));
                        }
                        if (mk != null) {
                            // Each member gets its own task and thread, and its result is cached
                            // under that member's root department.
                            new GetAllUnActivateMemTask2(allSuperDeptbyMemberID.get(1) , memberID , partlist).start();
                        }

                    }
                }


            }



    @SuppressWarnings("unchecked")
    public void   startWorkOne(String[] members , String groupid , Activity activity) {


        try {
            if (infos != null)
                infos.clear();
            // The group id is decoded before lookup. If no group is found, getGroupMembers throws,
            // the outer catch prints the error, and the invite screen is not opened.
            groupid = String.valueOf(IMGroupUtil.decodeGroupId(groupid));
            GroupBean group = GroupDataBase.getGroup(LoginUtil.getMemberID(), groupid);
            groupBean = group;
            String groupMembers = group.getGroupMembers();

            try {
                List<String> idsarr = java.util.Arrays.asList(groupMembers.split(","));
                // Member ids are comma-separated. The invite screen is opened only after infos has
                // been replaced, and any failure while querying skips opening it.
                infos = weixinService.getGroupAllUnactivateMemberByIds(idsarr);
               UserInviteActivity.startInviteByPhone(activity);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


            @SuppressWarnings("unchecked")
            public void   startWorkTwo(){
                // Runs only when today's date differs from the saved date.
                if (getActivateTime()){
                List<BaseContactBean> allSuperDeptbyMemberID = weixinService.getAllSuperDeptbyMemberID(LoginUtil.getMemberID());
                PartBean partBean =null;
                 int size = allSuperDeptbyMemberID.size();
                if(size>=2) {
                    mineTopCrop = new PartBean<>(allSuperDeptbyMemberID.get(1).getId(), allSuperDeptbyMemberID.get(1).getName());
                    curCrop = new PartBean<>(allSuperDeptbyMemberID.get(size-1).getId(), allSuperDeptbyMemberID.get(size-1).getName());
                    // allParts is appended to and never cleared here, so a second run on the same
                    // instance adds these two entries again.
                    allParts.add((partBean = curCrop));
                    allParts.add(new PartBean<>(allSuperDeptbyMemberID.get(size-2).getId(), allSuperDeptbyMemberID.get(size-2).getName()));
                    new GetAllUnActivateMemTask(allSuperDeptbyMemberID.get(1)).start();
                }

                }

              }
         private final WeixinService weixinService = new WeixinService();




    private final ExecutorService executorService = Executors.newFixedThreadPool(1);
    /**
     * Collects the logged-in user's department subtree on its own single-thread executor, then
     * fills the static infos list.
     */
    class  GetAllUnActivateMemTask{
               Handler handler;
               ExecutorService executor;

               List currentLevel;

                public void start(final String ...ids){
                    this.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            getLevel(ids);
                        }
                    });

                }
                /**
                 * Seeds level 1 of the shared mapParts with the root, and the walk starts from
                 * that same root.
                 */
                public  GetAllUnActivateMemTask(@NonNull  BaseContactBean contactbean)  {
                    currentLevel = new ArrayList<>();
                    currentLevel.add(contactbean);
                    List<BaseContactBean> elemlist = new ArrayList<>();
                    elemlist.add(contactbean);
                        mapParts.put(1, elemlist);
                    executor = Executors.newSingleThreadExecutor();
                    handler = new Handler(Looper.getMainLooper());
                }

      @SuppressWarnings("unchecked")
      private String getLevel(String ...ids){
           // Breadth-first walk. Each pass stores the children of every department in the current
           // level under the next level number. For a root with children a and b that have no
           // children of their own, mapParts ends as {1:[root], 2:[a,b], 3:[]}.
           int level =1;
                    List<BaseContactBean> nextlevel=null;
                    // 逐层查询下级部门，按层级存入map
                    while (currentLevel!=null&&currentLevel.size()>0) {
                         nextlevel=  new ArrayList<BaseContactBean>();
                        level++;
                        for (BaseContactBean  contact : (List<BaseContactBean>) currentLevel) {
                            if(!contact.getId().isEmpty())
                                nextlevel.addAll(weixinService.getContactDeptList(contact.getId()));
                        }

                        // The level is stored even when it is empty. The empty level ends the
                        // while loop, because currentLevel becomes empty.
                        mapParts.put(level,nextlevel);
                        currentLevel.clear();
                        currentLevel.addAll(nextlevel);
                    }
                    boolean next = true;
               boolean down  = true;
                    boolean nextdirect = true;
                    // The upward side reads keys 0, -1 and so on, which this walk never stores.
                    // Its first read gives null and ends that side. After that, only the downward
                    // side adds, on every second pass. With the example map above: pass 2 adds
                    // root, pass 4 adds a and b, pass 6 adds nothing from the empty level 3, and
                    // pass 8 finds no key 4 and ends the loop.
                    int keylevel = 0;
                    int keylevel2 = 1;
                    // 按层级交替向上、向下收集部门，去重后加入列表
                    while (next||down){
                        if(nextdirect&&next){
                            List<BaseContactBean>cl = mapParts.get(keylevel);
                            if(cl!=null) {
                                for (BaseContactBean contact : cl) {
                                    PartBean<String ,String> partBean = new PartBean<>(contact.getId(),contact.getName());
                                    // Skips departments already listed, including the two chain
                                    // entries startWorkTwo put first.
                                    if (!allParts.contains(partBean))
                                        allParts.add(partBean);
                                }
                            }else
                                next =false;
                            keylevel--;
                        }
                        else if (!nextdirect&&down){
                            List<BaseContactBean>cl = mapParts.get(keylevel2);

                         if(cl!=null) {
                             for (BaseContactBean contact : cl) {
                                 PartBean<String, String> partBean = new PartBean<>(contact.getId(),contact.getName());
                                 if (!allParts.contains(partBean))
                                     allParts.add(partBean);
                             }
                         }
                            else
                                down = false;
                            keylevel2++;
                        }

                        nextdirect =!nextdirect;
                    }
                    if(infos==null){
                        infos= new ArrayList<>();
                    }else
                        infos.clear();
                                    for (PartBean<String, String> part : allParts) {

                                        List<WeixinInfo> cl2 = weixinService.getUnactivationWeixinInfoByOrgNum(part.data1);

                                        infos.addAll(cl2);
                                        // When a department pushes the total to 100 or more, the
                                        // list is cut to its first 100 and the remaining
                                        // departments are not queried. For example, 60 and then 70
                                        // members give 130, which is trimmed to 100.
                                        if (infos != null && infos.size() >= 100) {
                                            infos = new ArrayList<>(infos.subList(0, 100));
                                            break;
                                        }
                                    }

                    // The empty-string event tells subscribers that infos has been refilled.
                    EventBus.getDefault().post("");

                    return null;

                }





}
    /**
     * Does the same walk as GetAllUnActivateMemTask for one member, but keeps its level map and
     * part list to itself. It writes the result to ACache instead of the static list.
     */
    class  GetAllUnActivateMemTask2{
    Handler handler;
    ExecutorService executor;
    List<PartBean<String ,String>> partList;
    List currentLevel ;
    List<WeixinInfo> resultInfos;
    BaseContactBean rootBean;

    Map<Integer,List<BaseContactBean>> levelMap;

    public void start(final String ...ids){
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
              getLevel(ids);
            }
        });
        // Shutdown lets the already submitted walk finish, after which the executor's thread ends.
        this.executor.shutdown();

    }
    public  GetAllUnActivateMemTask2(@NonNull  BaseContactBean contactbean , String memberid , List<PartBean<String ,String>> partlist)  {
        // Writes the member-to-root mapping at construction, before the background walk has
        // produced the root's JSON.
        mcache.put("activite" + (memberid), (contactbean.getId()));
        currentLevel = new ArrayList<>();
        resultInfos  = new ArrayList<>();
        partList = new ArrayList<>();
        levelMap = new HashMap<>();
         rootBean = contactbean;
        currentLevel.add(contactbean);
        // Copies the caller's list so the clear at the end does not empty it.
        partList.addAll(partlist);
        List<BaseContactBean> elemlist = new ArrayList<>();
        elemlist.add(contactbean);
                        levelMap.put(1, elemlist);
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
    }

    @SuppressWarnings("unchecked")
    private String getLevel(String... ids) {
        int level = 1;
        List<BaseContactBean> nextlevel = null;
        // 逐层查询下级部门，按层级存入map
        while (currentLevel != null && currentLevel.size() > 0) {
            nextlevel = new ArrayList<BaseContactBean>();
            level++;
            for (BaseContactBean contact : (List<BaseContactBean>)currentLevel) {
                if (!contact.getId().isEmpty())
                    nextlevel.addAll(weixinService.getContactDeptList(contact.getId()));
            }

            levelMap.put(level, nextlevel);
            currentLevel.clear();
            currentLevel.addAll(nextlevel);
        }
        boolean next = true;
        boolean down = true;
        boolean nextdirect = true;
        int keylevel = 0;
        int keylevel2 = 1;
        // 按层级交替向上、向下收集部门，去重后加入列表
        while (next || down) {
            if (nextdirect && next) {
                List<BaseContactBean> cl = levelMap.get(keylevel);
                if (cl != null) {
                    for (BaseContactBean contact : cl) {
                        PartBean<String, String> partBean = new PartBean<>(contact.getId(), contact.getName());
                        if (!partList.contains(partBean))
                            partList.add(partBean);
                    }
                } else
                    next = false;
                keylevel--;
            } else if (!nextdirect && down) {
                List<BaseContactBean> cl = levelMap.get(keylevel2);
                if (cl != null) {
                    for (BaseContactBean contact : cl) {
                        PartBean<String, String> partBean = new PartBean<>(contact.getId(), contact.getName());
                        if (!partList.contains(partBean))
                            partList.add(partBean);

                    }
                } else
                    down = false;
                keylevel2++;
            }

            nextdirect = !nextdirect;
        }


        if (resultInfos == null) {
            resultInfos = new ArrayList<>();
        } else
            resultInfos.clear();
                    for (PartBean<String, String> part : partList) {
                        List<WeixinInfo> cl2 = weixinService.getUnactivationWeixinInfoByOrgNum(part.data1);

                            resultInfos.addAll(cl2);
                            // Uses the same 100-entry cap as the other task.
                            if (resultInfos != null && resultInfos.size() >= 100) {
                                resultInfos = new ArrayList<>(resultInfos.subList(0, 100));
                                break;
                            }
                    }
        // Serialization happens before resultInfos is cleared, so the cache gets the full list.
        // Members that share a root overwrite the same key.
        partList.clear();
        mcache.put("activite" + rootBean.getId(), JSON.toJSONString(resultInfos));

        resultInfos.clear();

        return null;

    }





}



}
