/*
 * Maps result codes sent as strings to named constants covering authentication, registration,
 * cash, quest, receipt, payment and account-state failures, with "000" for success. Each constant
 * carries its string code in the public field code. getErrorCode turns a received string back into
 * a constant by scanning all values. Codes are compared as whole strings, so "0" and "000" differ
 * and leading zeros matter. A string that no constant carries comes back as API_ERR_EXEC, not
 * API_ERR_UNKNOWN.
 */
package com.brareno.core.model;

public enum ErrorCode {

    /**
     * Success; every other constant describes a failure.
     */
    API_OK                              ("000"),

    API_ERR_AUTH_APP                    ("100"),
    API_ERR_AUTH_SSN_NOT_AVAILABLE      ("109"),
    API_ERR_AUTH_MEMBER                 ("110"),
    API_ERR_AUTH_ADULT                  ("111"),
    API_ERR_AUTH_NEED_PASSWORD          ("112"),
    API_ERR_AUTH_NOT_ADULT              ("113"),
    API_ERR_AUTH_REGISTER_REQUIRE       ("114"),
    API_ERR_AUTH_EXCEED_SSN_LIMIT       ("115"),
    API_ERR_AUTH_SSN_PROVIDER_FAULT     ("118"),
    API_ERR_AUTH_SSN_PREVENTION			("119"),
    /**
     * Lookup matches on the code string rather than on position, so this constant sitting after
     * 118 and 119 does not affect which string resolves to it.
     */
    API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE  ("116"),
    API_ERR_AUTH_ACCESS_TOKEN           ("120"),
    API_ERR_REQUEST_VALIDATION          ("121"),
    API_ERR_GAME_MERGE_SUSPEND          ("123"),

    API_ERR_REGISTER_DUP_ACCOUNT        ("140"),
    API_ERR_REGISTER_DUP_EMAIL          ("141"),

    API_ERR_REQ_CASH_ACCOUNT_ALEADY_EXISTS("151"),
    API_ERR_REQ_CASH_NOT_EXISTS			("152"),
    API_ERR_REQ_CASH_ONLY_CASH_AVAILABLE	("153"),
    API_ERR_EXEC_CASH_CHARGE_FAILED		("154"),
    API_ERR_REQ_CASH_NOT_ONLY_CASH_AVAILABLE ("155"),
    API_ERR_EXEC_CASH_CANCEL_FAILED		 ("156"),
    API_ERR_REQ_CASH_SHORTAGE				 ("157"),

    API_ERR_REQ_CASH_NOT_EXIST_ACHIEVEMENT ("159"),
    API_ERR_REQ_CASH_ACCOUNT_NOT_EXIST  ("160"),
    API_ERR_REQ_CASH_ALEADY_GIVEN_FOR_ACHIEVEMENT  ("161"),
    API_ERR_REQ_CASH_NOT_EXIST_ACHIEVEMENT_GIFT  ("162"),
    API_ERR_EXEC_CASH_ACHIEVEMENT_FAILED  ("163"),

    API_ERR_REQ_CASH_PRICE_LESS_THAN_ZERO ("164"),

    API_ERR_EXEC_CASH_QUEST_FAILED     ("165"),

    API_ERR_REQ_DUP_QUEST				 ("181"),
    API_ERR_REQ_DISABLED_QUEST			 ("182"),
    API_ERR_REQ_DISABLED_TYPE_QUEST		 ("183"),
    API_ERR_REQ_NOT_EXIST_QUEST			 ("184"),

    API_ERR_REQ_WRONG                   ("200"),
    API_ERR_REQ_DUP_EMAIL               ("201"),
    API_ERR_REQ_DUP_NICKNAME            ("202"),
    API_ERR_REQ_SNS_REGISTER            ("203"),
    API_ERR_REQ_SNS_MAPPING_FRIENDS     ("204"),
    API_ERR_REQ_ALREADY_FRIEND          ("205"),
    API_ERR_REQ_INVALID_NICKNAME        ("206"),
    API_ERR_REQ_SNS_DUP_POST            ("208"),
    API_ERR_REQ_DUP_ACHIEVEMENT         ("211"),
    API_ERR_REQ_DISABLED_ACHIEVEMENT    ("212"),
    API_ERR_REQ_NON_LOCK_ACHIEVEMENT    ("213"),

    API_ERR_PARTNER                     ("250"),
    API_ERR_PARTNER_AUTHORITY           ("251"),

    API_ERR_INVALID_RECEIPT             ("260"),
    API_ERR_DUP_RECEIPT                 ("261"),
    API_ERR_APPLE_SERVER                ("262"),
    API_ERR_APPLE_SOCKET                ("263"),
    API_ERR_ZERO_REMAINED				("264"),

    /**
     * Four-digit codes from 2000 form their own group. Lookup never reads their numeric value,
     * only exact string equality.
     */
    API_ERR_MOBILE_SERVER                ("2000"),
    API_ERR_NOT_EXIST_PRODUCT            ("2001"),
    API_ERR_ALREADY_HAVE_PRODUCT         ("2002"),
    API_ERR_MOBILE_GAMEAUTH              ("2003"),
    API_ERR_MOBILE_PAY                   ("2004"),
    API_ERR_MOBILE_BUY                   ("2005"),
	API_ERR_TRANSACTION_NOT_EXIST        ("2006"),
	API_ERR_TRANSACTION_EXPIRED          ("2007"),

	API_ERR_NOT_EXIST_MEMBER_PAY_INFO    ("3000"),
	API_ERR_EXCEED_PAY_AMOUNT_APP        ("3001"),
	API_ERR_EXCEED_PAY_AMOUNT_PG         ("3002"),
	API_ERR_EXCEED_PAY_AMOUNT_MEMBER     ("3003"),

    /**
     * Also the fallback getErrorCode returns for any unmatched string, so it stands both for a
     * failed execution and for an unrecognized code.
     */
    API_ERR_EXEC                        ("300"),

    API_ERR_REQ_PATH                    ("400"),

    API_ERR_DOWN_SVC                    ("500"),

    /**
     * Five-digit codes from here on cover account state, input validation and payment. Like all
     * codes, they are compared as text, not as numbers.
     */
    API_ERR_SLEEP_ACCOUNT						("11124"),
    API_ERR_UNREGISTER_ACCOUNT					("11125"),
    API_ERR_SUSPENDED_ACCOUNT					("11126"),
    API_ERR_EXTRA_PASSWORD_ACCOUNT				("11127"),
    API_ERR_FRAUD_CHILD_ACCOUNT					("11132"),
    API_ERR_FRAUD_ACCOUNT						("11133"),
    API_ERR_BLOCK_GAME_ACCOUNT					("11136"),
    API_ERR_REQ_RESTRICTED_EMAIL				("12102"),

    API_ERR_REQ_ILLEGAL_EMAIL                   ("10100"),
    API_ERR_REQ_ILLEGAL_EMAIL_MIN               ("10101"),
    API_ERR_REQ_ILLEGAL_EMAIL_MAX               ("10102"),

    API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED       ("11114"),
    API_ERR_RESTRICTED_ABUSE_ACCOUNT            ("11116"),

    API_ERR_REQ_ILLEGAL_PASSWORD                ("10120"),
    API_ERR_REQ_ILLEGAL_PASSWORD_MIN            ("10121"),
    API_ERR_REQ_ILLEGAL_PASSWORD_MAX            ("10122"),
    API_ERR_REQ_ILLEGAL_PASSWORD_NSEQUENCE      ("10123"),
    API_ERR_REQ_ILLEGAL_PASSWORD_NREPEAT        ("10124"),

    API_ERR_REQ_ILLEGAL_NICKNAME                ("10140"),
    API_ERR_REQ_ILLEGAL_NICKNAME_MIN            ("10141"),
    API_ERR_REQ_ILLEGAL_NICKNAME_MAX            ("10142"),
    API_ERR_REQ_ILLEGAL_NICKNAME_NNUM           ("10143"),
    API_ERR_REQ_ILLEGAL_NICKNAME_NNUMREPEAT     ("10144"),
    API_ERR_REQ_ILLEGAL_NICKNAME_NCONSONANT_VOWEL ("10145"),

    API_ERR_NICKNAME_CHANGE_EXCEEDED            ("12106"),

    //////////////////////////////
    //   Pay
    //////////////////////////////

    API_ERR_PAY_USER_CANCEL				("20000"),
    API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE ("20001"),
    API_ERR_PAY_GOOGLE_NOT_SUPPORTED    ("20010"),
    API_ERR_PAY_GOOGLE_DEVELOPER        ("20011"),
    API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED   ("20012"),
    API_ERR_PAY_GOOGLE_ERROR            ("20012"),
    API_ERR_PAY_VERIFY                  ("20013"),
    API_ERR_PAY_PPSVR_INTERNAL_ERROR    ("20014"),
    API_ERR_PAY_LIMIT_EXCEED            ("20015"),
    API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED("20020"),
    API_ERR_PAY_GOOGLE_UNKNOWN          ("20021"),
    API_ERR_PAY_NEED_VERIFY             ("20022"),
    API_ERR_PAY_NOT_FIRST               ("20023"),
    API_ERR_NEED_PERSON_CERT            ("20024"),
    API_ERR_PAY_TSTORE_ERROR            ("20030"),
    API_ERR_PAY_VERIFY_TIMEOUT          ("20050"),


    // pay - campaign
    API_ERR_CAMPAIGN					("21000"),
    API_ERR_CONDITION					("21001"),

    /**
     * Only produced when a received string is exactly "999"; unknown codes map to API_ERR_EXEC
     * instead.
     */
    API_ERR_UNKNOWN                     ("999");


    /**
     * Read directly by getErrorCode. Every constant passes a literal, so it is never null during
     * lookup.
     */
    public String code;

    ErrorCode(String code) {
        this.code = code;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument. A null argument matches nothing because equals is called on the stored code. So
     * null, like an unknown string such as "12345", yields API_ERR_EXEC.
     */
    public static ErrorCode getErrorCode(String code) {
        for(ErrorCode ec : ErrorCode.values()) {
            if(ec.code.equals(code)) {
                return ec;
            }
        }
        return API_ERR_EXEC;
    }
}
