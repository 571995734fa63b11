package com.yang.androidaar;

/**
 * Codes sent to Unity in the "code" field of replies.
 */
public class MyCode {
    public @interface ECode {
        int Succ = 0;                   // 成功
        int Cancel = 1;                 // 取消
        int Error = 2;                  // 错误
        int NoGoogle = 3;               // 不支持谷歌服务
        int TaskException = 4;          // 任务异常
        int JsonError = 6;              // json 解析错误
        int ShareFriendFail = 7;        // 分享给好友失败, 消耗失败
        int ShareTimelineFail = 8;      // 分享到时间线失败
        int NoResponse = 9;             // 无响应
        int NoPermission = 11;          // 授权失败
        int LocationFail = 12;          // 未开启定位或定位失败
        int LaunchFail = 13;            // 启动失败
        int NoEmailClient = 14;         // 无邮件客户端
    }

    public @interface EStatus {
        int Start = 0;                  // 开始请求
        int Sharing = 2;                // 已登录, 正在分享
    }
}
