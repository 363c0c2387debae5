/*
 * Keeps one NdPersonalData for the whole process in an eagerly made singleton; getPersonalData
 * returns null until the first setPersonalData, and each set replaces the held object.
 */
package com.cloud.reader.navi;

import com.obnoren.protocol.binary.NdPersonalData;

/** The user's latest personal data. */
public class PersonalDataHolder {
    private static final PersonalDataHolder INSTANCE = new PersonalDataHolder();
    private NdPersonalData personalData;

    public static PersonalDataHolder getInstance() {
        return INSTANCE;
    }

    public NdPersonalData getPersonalData() {
        return personalData;
    }

    public void setPersonalData(NdPersonalData personalData) {
        this.personalData = personalData;
    }
}
