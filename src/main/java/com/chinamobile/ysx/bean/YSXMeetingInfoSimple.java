/*
 * Plain data holder for the result of looking a meeting up by its number: a numeric Code, a
 * Message string and one nested Data record. Its Data mirrors YSXMeetingInfo.Data minus EndTime
 * and the participant list, and like it carries no logic or validation.
 */
package com.chinamobile.ysx.bean;

/**
 * Description:会议号查询会议信息返回
 */
public class YSXMeetingInfoSimple {

    /**
     * Zero until set; nothing here ties Code to whether Data or Message is filled.
     */
    private int Code;
    private Data Data;
    /**
     * Null until set; of the two response holders, only this one carries a message alongside the
     * code.
     */
    private String Message;

    public int getCode() {
        return Code;
    }

    public Data getData() {
        return Data;
    }

    public String getMessage() {
        return Message;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public void setData(Data Data) {
        this.Data = Data;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }



    /**
     * A separate class from YSXMeetingInfo.Data despite the same field names, so values cannot be
     * passed between the two without copying each field.
     */
    public static class Data {

        private String Agenda;
        private int Duration;
        private String HostName;
        private String Id;
        /**
         * An int, so a meeting number above 2147483647 cannot be held here, unlike the long
         * MeetingNo read from invitation messages in IMSdkUtil.
         */
        private int MeetingNo;
        private int MeetingType;
        private boolean OpenHostVideo;
        private String OwnerId;
        private String StartTime;
        /**
         * Status, MeetingType and Duration stay raw ints; this class attaches no meaning to their
         * values.
         */
        private int Status;
        private String Topic;
        private String UTCStartTime;


        public String getAgenda() {
            return Agenda;
        }

        public int getDuration() {
            return Duration;
        }

        public String getHostName() {
            return HostName;
        }

        public String getId() {
            return Id;
        }

        public int getMeetingNo() {
            return MeetingNo;
        }

        public int getMeetingType() {
            return MeetingType;
        }

        public boolean getOpenHostVideo() {
            return OpenHostVideo;
        }

        public String getOwnerId() {
            return OwnerId;
        }

        public String getStartTime() {
            return StartTime;
        }

        public int getStatus() {
            return Status;
        }

        public String getTopic() {
            return Topic;
        }

        public String getUTCStartTime() {
            return UTCStartTime;
        }

        public void setAgenda(String Agenda) {
            this.Agenda = Agenda;
        }

        public void setDuration(int Duration) {
            this.Duration = Duration;
        }

        public void setHostName(String HostName) {
            this.HostName = HostName;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public void setMeetingNo(int MeetingNo) {
            this.MeetingNo = MeetingNo;
        }

        public void setMeetingType(int MeetingType) {
            this.MeetingType = MeetingType;
        }

        public void setOpenHostVideo(boolean OpenHostVideo) {
            this.OpenHostVideo = OpenHostVideo;
        }

        public void setOwnerId(String OwnerId) {
            this.OwnerId = OwnerId;
        }

        public void setStartTime(String StartTime) {
            this.StartTime = StartTime;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public void setTopic(String Topic) {
            this.Topic = Topic;
        }

        public void setUTCStartTime(String UTCStartTime) {
            this.UTCStartTime = UTCStartTime;
        }
    }
}
