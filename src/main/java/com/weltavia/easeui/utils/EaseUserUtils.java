/*
 * Looks up chat users and fills avatar and nickname views from them. Nicknames come from the
 * profile provider held by EaseUI. Avatars come from a new local database lookup on each call. A
 * missing user or field falls back to a default head image or to the raw username.
 */
package com.weltavia.easeui.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.chat.db.UserDao;
import com.weltavia.easeui.controller.EaseUI;
import com.weltavia.easeui.domain.EaseUser;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;

public class EaseUserUtils {
    
    static EaseUI.EaseUserProfileProvider userProvider;
    
    static {
        // Read once when the class loads, and getUserInfo(String) uses this same value on every
        // later call.
        userProvider = EaseUI.getInstance().getUserProfileProvider();
    }
    
    /**
     * 根据username获取相应user，由应用自己实现
     * @param username
     * @return
     */
    public static EaseUser getUserInfo(String username){
        if(userProvider != null){
            return userProvider.getUser(username);
        }
        
        return null;
    }
    
    /**
     * 根据username从本地数据库获取相应user
     * @param username
     * @return
     */
    public static EaseUser getUserInfo(Context context, String username) {
        // A new UserDao is opened on each call, and whatever getContact returns is passed back,
        // including null.
        UserDao userDao = new UserDao(context);
        EaseUser easeUser = userDao.getContact(username);
        return easeUser;
    }
          
    /**
     * 设置用户头像
     * @param username
     */
    public static void setUserAvatar(Context context, String username, ImageView imageView){
        EaseUser user = getUserInfo(context, username);
        Log.i("EaseUserUtils", "setUserAvatar user==" + user);
        // A null user and a null avatar URL both show default_head directly.
        if(user != null && user.getAvatar() != null){
            Log.i("EaseUserUtils", "setUserAvatar avatar==" + user.getAvatar());
            HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, user.getAvatar(),imageView);
        }else{
            imageView.setImageResource(R.drawable.default_head);
        }
    }
    
    /**
     * 设置用户昵称
     */
    public static void setUserNick(String username,TextView textView){
        // A null TextView is ignored, and a missing user or nick shows the username itself.
        if(textView != null){
            EaseUser user = getUserInfo(username);
            if(user != null && user.getNick() != null){
                textView.setText(user.getNick());
            }else{
                textView.setText(username);
            }
        }
    }
    
    
}
