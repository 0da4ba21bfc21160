package com.brareno.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.brareno.core.internal.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberCloneTest {

	@Test
	public void cloneCopiesTheBasicMemberFieldsReadFromTheAnswer() {
		Member member = Util.getGson().fromJson(
				"{\"member_id\":42,\"nickname\":\"cook\",\"profile_img_url\":\"http://img/1.png\",\"anonymous_yn\":\"Y\"}", Member.class);

		Member copy = member.clone();
		member.setNickname("changed");

		assertNotSame(member, copy);
		assertEquals(42L, copy.getMemberId());
		assertEquals("cook", copy.getNickname());
		assertEquals("http://img/1.png", copy.getProfileImgUrl());
		assertEquals(YN.Y, copy.getAnonymousYn());
	}
}
