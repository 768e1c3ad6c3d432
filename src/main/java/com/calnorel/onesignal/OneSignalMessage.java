package com.calnorel.onesignal;

/**
 * The "custom" JSON of a OneSignal push, read with Gson. Its "a" object holds the data the
 * notification was sent with.
 */
public class OneSignalMessage {
    private AdditionalData a;

    public AdditionalData getA() {
        return a;
    }

    /**
     * Which screen the push is about: its type, and the class or document it points to.
     */
    public static class AdditionalData {
        private String type;
        private String familyName;
        private String groupId;
        private String classId;
        private String familyId;
        private String documentTitle;
        private String documentSubtype;
        private String documentType;
        private String documentKey;

        public String getType() {
            return type;
        }

        public String getFamilyName() {
            return familyName;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getClassId() {
            return classId;
        }

        public String getFamilyId() {
            return familyId;
        }

        public String getDocumentTitle() {
            return documentTitle;
        }

        public String getDocumentSubtype() {
            return documentSubtype;
        }

        public String getDocumentType() {
            return documentType;
        }

        public String getDocumentKey() {
            return documentKey;
        }
    }
}
