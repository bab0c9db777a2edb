package com.calrelix.deathwish.model;

import java.util.Set;

public class WishCommentListData
{
	private String userComment;
	private String commentTime;
	private String userName;
	private String userId;
	private String commentId;
	private String profilePic;
	private int likeCount;
	private Set<String> likeUserId;

	public WishCommentListData(String userComment, String commentTime, String userName,
			String userId, String commentId, String profilePic, int likeCount, Set<String> likeUserId)
	{
		this.userComment = userComment;
		this.commentTime = commentTime;
		this.userName = userName;
		this.userId = userId;
		this.commentId = commentId;
		this.profilePic = profilePic;
		this.likeCount = likeCount;
		this.likeUserId = likeUserId;
	}

	public String getUserComment() {
		return userComment;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getCommentId() {
		return commentId;
	}

	public String getProfilePic() {
		return profilePic;
	}

	public int getLikeCount() {
		return likeCount;
	}

	/**
	 * The ids of the users who liked the comment; the set itself is returned, so callers add to it.
	 */
	public Set<String> getLikeUserId() {
		return likeUserId;
	}
}
