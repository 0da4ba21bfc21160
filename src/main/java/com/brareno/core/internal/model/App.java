package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App implements Serializable {

  /**
   * Keep serialVersionUID unchanged, or instances serialized before the change fail to
   * deserialize.
   */
  private static final long serialVersionUID = -542554398700687959L;

  private long appId;
  private String mobileLaunchInfo;
  private String appTitle;
  /**
   * Platform flags start as N and adult auth as Y, so an entry whose flags are never set reports
   * no platform and an adult restriction.
   */
  private YN androidYn = YN.N;
  private YN iosYn = YN.N;
  private YN adultAuthYn = YN.Y;
  private Date releaseDt;

  private YN leaderboardYn;
  private YN achievementYn;

  /** Title image URLs keyed by image width. */
  private Map<String, String> titleImgUrls = new HashMap<String, String>();

  private String developerName;
  private String publisherName;
  private String publisher;
  private String ratingAvg;

  private String shortShopUrl;
  private String shopUrl;
  private String longDesc;
  private String shortDesc;

  private long totalMembers;
  private Date lastLoginDt;
  private Date loginDt;

  private Date lastUpdated;
  private YN forumYn;  
  private String appCategoryTitle;
  private int appPrice;
  
  private YN installAppMissionYn;
  private int point;
  

  /**
   * Prints every field except publisher.
   */
  @Override
  public String toString() {
    return "App [appId=" + appId 
        + ", mobileLaunchInfo=" + mobileLaunchInfo 
        + ", appTitle=" + appTitle 
        + ", androidYn=" + androidYn
        + ", iosYn=" + iosYn 
        + ", adultAuthYn=" + adultAuthYn 
        + ", releaseDt=" + releaseDt 
        + ", leaderboardYn=" + leaderboardYn 
        + ", achievementYn=" + achievementYn
        + ", totalMembers=" + totalMembers
        + ", developerName=" + developerName 
        + ", lastLoginDt=" + lastLoginDt 
        + ",loginDt=" + loginDt
        + ", shortShopUrl=" + shortShopUrl 
        + ", shopUrl=" + shopUrl 
        + ", longDesc=" + longDesc 
        + ", shortDesc=" + shortDesc 
        + ", publisherName=" + publisherName 
        + ", titleImgUrls=" + titleImgUrls
        + ", forumYn=" + forumYn
        + ", ratingAvg=" + ratingAvg
        + ", appPrice=" + appPrice
        + ", appCategoryTitle=" + appCategoryTitle
        + ", point=" + point
        + ", installAppMissionYn="+installAppMissionYn
        + ", lastUpdated=" + lastUpdated
        + "]";
  }

  public String getDeveloperName() {
    return developerName;
  }

  public long getAppId() {
    return appId;
  }

  public String getMobileLaunchInfo() {
    return mobileLaunchInfo;
  }

  public String getAppTitle() {
    return appTitle;
  }

  /**
   * Returns App Title Image URL.
   * 
   * @param size - 이미지 Width 사이즈
   *        <p>
   *        Width size of image.
   *        </p>
   * @return 해당 크기와 가장 근접한 이미지 URL <br>
   *         The most approximate Image URL
   */
  public String getImageUrl(int size) {

    // With no images the result is null rather than a default URL.
    if (titleImgUrls == null || titleImgUrls.isEmpty()) {
      return null;
    }

    List<Integer> keyArray = new ArrayList<Integer>();

    // Keys must be decimal widths; a non-numeric key makes Integer.parseInt throw
    // NumberFormatException.
    for (String key : titleImgUrls.keySet()) {
      keyArray.add(Integer.parseInt(key));
    }

    // Sorted descending so the first key at or below size is the widest image that still fits.
    // With keys 100, 240 and 480 and size 300, the 240 URL is returned.
    Collections.sort(keyArray);
    Collections.reverse(keyArray);

    // 0 stands for no match.
    Integer targetKey = 0;

    for (Integer k : keyArray) {
      if (k <= size) {
        targetKey = k;
        break;
      }
    }

    // When every width exceeds size, the widest image is returned instead: keys 100 and 240 with
    // size 50 give the 240 URL.
    return targetKey == 0 
        ? (keyArray.size() == 0 ? null : titleImgUrls.get(keyArray.get(0).toString()).toString())
        : titleImgUrls.get(targetKey.toString()).toString();
  }

  /**
   * Returns Adult certified.
   * <p>
   * 성인 인증여부
   * </p>
   * * "N" = 미인증, * "Y" = 인증
   * <p>
   * Whether to use adult certification. <br>
   * * "Y" = Adult certification restrictions on the game <br>
   * * "N" = Non-adult certification restrictions on the game
   * </p>
   */
  public YN getAdultAuthYn() {
    return adultAuthYn;
  }

  /**
   * Returns release date.
   * <p>
   * 타이틀 릴리즈 일자
   * </p>
   * <p>
   * Title release date
   * </p>
   */
  public Date getReleaseDt() {
    return releaseDt;
  }

  public YN getLeaderboardYn() {
    return leaderboardYn;
  }

  public YN getAchievementYn() {
    return achievementYn;
  }

  /***
   * Returns Total number of members.
   * <p>
   * 가입자 수
   * </p>
   * <p>
   * Number of subscribers
   * </p>
   */
  public long getTotalMembers() {
    return totalMembers;
  }

  /**
   * Returns Recent login date.
   * <p>
   * 애플리케이션 최근 로그인 시간
   * </p>
   * <p>
   * Recent application login time
   * </p>
   */
  public Date getLastLoginDt() {
    return lastLoginDt;
  }

  /***
   * Returns First login date.
   * <p>
   * 애플리케이션 처음 로그인 시간
   * </p>
   * <p>
   * Application earlist login time
   * </p>
   */
  public Date getLoginDt() {
    return loginDt;
  }

  /**
   * These four getters turn null into an empty string; the other String getters return null as
   * stored.
   */
  public String getShortShopUrl() {
    return shortShopUrl == null ? "" : shortShopUrl;
  }

  public String getShopUrl() {
    return shopUrl == null ? "" : shopUrl;
  }

  public String getShortDesc() {
    return shortDesc == null ? "" : shortDesc;
  }

  public String getLongDesc() {
    return longDesc == null ? "" : longDesc;
  }

  /**
   * Returns Whether the Android application.
   * <p>
   * Android application 로 출시된 애플리케이션 인지 여부
   * </p>
   * <p>
   * Whether or not the application is released as Android Application
   * </p>
   */
  public YN getAndroidYn() {
    return androidYn;
  }

  /***
   * Returns Whether the IOS application.
   * <p>
   * IOS application 으로 출시된 애플리케이션 인지 여부
   * </p>
   * <p>
   * Whether or not the application is released as IOS Application
   * </p>
   */
  public YN getIosYn() {
    return iosYn;
  }

  public String getPublisherName() {
    return publisherName;
  }

  /***
   * Returns Whether the forum use.
   * <p>Whether or not the application supports Forum </p>
   */
  public YN getForumYn() {
    return forumYn;
  }
  
  /**
   * Returns Applications rating.
   * <p>애플리케이션 평점</p>
   * <p>Average rating of Application </p>
   */
  public String getRatingAvg() {
	  return ratingAvg;
  }

	  public int getAppPrice() {
		return appPrice;
	}
	
public String getAppCategoryTitle() {
		return appCategoryTitle;
	}

public int getPoint() {
	return point;
}
  
/**
 * Whether Install App mission is available.
 */
public YN getInstallAppMissionYn() {
	return installAppMissionYn;
}


/**
 * Returns time of most recent update.
 * <p>최근 업데이트된 시간</p> 
 */
public Date getLastUpdated() {
	return lastUpdated;
}

public String getPublisher() {
	return publisher;
}
}
