/*
 * Lists contact channels, and each constant returns its own Chinese display label from getName.
 */
package cn.jalsavel.enums;

public enum  ConnectType {

    ONLINECHAT {
        public String getName() {
            return "在线咨询";
        }
    },
    FREEPHONE {
        public String getName() {
            return "免费电话";
        }
    },
    LEAVEWORD {
        @Override
        public String getName() {
            return "在线留言";
        }
    },
    SHORTMSG{
        public String getName() {
            return "短信咨询";
        }
    },
    ROBOT{
        public String getName() {
            return "自助服务";
        }
    };

    /**
     * Each constant must implement this, so a new constant without a getName body will not
     * compile.
     */
    public abstract String getName();
}
