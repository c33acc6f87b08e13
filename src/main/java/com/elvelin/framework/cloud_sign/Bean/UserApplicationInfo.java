package com.elvelin.framework.cloud_sign.Bean;

/** What the cloud-sign form submits for the applicant or an authorised person. */
public class UserApplicationInfo {
	public String name;
	public String id;
	public String phone;
	public String type;
	public String typeName;
	public boolean isSlave;
}
