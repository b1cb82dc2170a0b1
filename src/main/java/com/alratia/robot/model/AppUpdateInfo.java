package com.alratia.robot.model;

/**
 * 软件更新信息：新版本号、下载地址、更新说明。
 */
public class AppUpdateInfo {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public static class Data {
        private String num;
        private String transurl;
        private String remark;

        public String getNum() { return num; }
        public void setNum(String num) { this.num = num; }
        public String getTransurl() { return transurl; }
        public void setTransurl(String transurl) { this.transurl = transurl; }
        public String getRemark() { return remark; }
        public void setRemark(String remark) { this.remark = remark; }
    }
}
