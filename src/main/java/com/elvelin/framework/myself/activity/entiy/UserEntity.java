/*
 * The seller as the backend's Data holds it; only Name is kept.
 */
package com.elvelin.framework.myself.activity.entiy;

public class UserEntity {
	public String Name;
}
