/*
 * Collects the form fields of a FreeSWITCH directory lookup and reports through isModel whether
 * they make up such a lookup. Section, domain and sip_from_user go into fields, while the two
 * contact setters write into one shared map instead.
 */
package com.syratec.backend.model.directory;

import java.util.HashMap;
import java.util.Map;

/**
 * DirectoryRegisterModel
 * a directory request of FreeSWITCH for a SIP user, filled by ControllerManager.setClassMethods
 */
public class DirectoryRegisterModel implements DirectoryModelInterface {

    private String section = null;
    private String domain = null;
    private String sipFromUser = null;
    /**
     * Each instance creates its own map, and getContacts returns it directly, so callers see later
     * setter calls and can change its entries.
     */
    private Map<String, String> contacts = new HashMap<String, String>();

    public void setSection(String section) {
        this.section = section;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public void setSipFromUser(String sipFromUser) {
        this.sipFromUser = sipFromUser;
    }

    public String getSipFromUser() {
        return sipFromUser;
    }

    public void setSipContactUser(String sipContactUser) {
        contacts.put("sip_contact_user", sipContactUser);
    }

    public void setSipContactHost(String sipContactHost) {
        contacts.put("sip_contact_host", sipContactHost);
    }

    /**
     * The sip_contact_* values of the request, by their parameter names.
     */
    public Map<String, String> getContacts() {
        return contacts;
    }

    public boolean isModel() {
        // True only for section "directory" with a non-empty sip_from_user. A null section fails
        // the equals check without throwing, and domain is not checked at all.
        return "directory".equals(section) && sipFromUser != null && !sipFromUser.isEmpty();
    }

    public String className() {
        return getClass().getName();
    }
}
