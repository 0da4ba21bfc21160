package com.brareno.core.internal.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 추가 프로필 정보
 * 
 */
public class OptionProfile implements Serializable {

  private static final long serialVersionUID = -8958482612617423960L;

  /**
   * 회원 ID
   */
  private long memberId;

  /**
   * 성별
   */
  private Gender gender;

  /**
   * 연령대
   */
  private int ageGroup;

  /**
   * 선호 게임장르
   */
  private String preferredGenre;

  /**
   * 생성일시
   */
  private Date crtDt;

  /**
   * 갱신일시
   */
  private Date updDt;

  /**
   * @return 회원 ID <br>
   *         Member ID
   */
  public long getMemberId() {
    return memberId;
  }

  /**
   * @return Gender
   */
  public Gender getGender() {
    return gender;
  }

  /**
   * @return 연령대 <br>
   *         ageGroup
   */
  public int getAgeGroup() {
    // ageGroup is a plain int and reads 0 when unset; gender reads null.
    return ageGroup;
  }

  /**
   * @return 선호 게임장르 <br>
   *         Preferred Game genre
   */
  public String getPreferredGenre() {
    // The genre is kept as free text and not converted to PreferredGenre, so values outside that
    // enum pass through.
    return preferredGenre;
  }

  /**
   * @return 생성일시 <br>
   *         created date and time
   */
  public Date getCrtDt() {
    return crtDt;
  }

  /**
   * @return 업데이트 일시 <br>
   *         Updated date and time
   */
  public Date getUpdDt() {
    return updDt;
  }

  @Override
  public String toString() {
    return "OptionProfile [memberId=" + memberId 
        + ", gender=" + gender 
        + ", ageGroup=" + ageGroup
        + ", preferredGenre=" + preferredGenre 
        + ", crtDt=" + crtDt 
        + ", updDt=" + updDt + "]";
  }

  public enum Gender {
    M, F
  }

  /**
   * Each constant carries a Korean display label; prefferedGenre is public and mutable, so writing
   * it changes the label for every user of that constant.
   */
  public static enum PreferredGenre {
    Action("액션"), 
    Puzzle("퍼즐"), 
    RPG("RPG(롤플레잉)"), 
    SNG("SNG(소셜네트워크게임)"), 
    Music("리듬액션(음악)"), 
    Strategy("전략게임"), 
    Sports("스포츠게임"), 
    Board("보드"), 
    Card("카드(고스톱 포커)");

    public String prefferedGenre;

    private PreferredGenre(String prefferedGenre) {
      this.prefferedGenre = prefferedGenre;
    }
  }

}
