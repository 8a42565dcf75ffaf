/*
 * Models the JSON body of the card approval request as a header object and a data object. Both are
 * created when the request is, so callers can fill them through the getters and the nested setters
 * without null checks. The nested classes have setters only, so their values leave the object only
 * when it is serialized.
 */
package com.garvelia.properfuneral.dto;

/** The card approval request; Gson writes its field names as the request's keys. */
public class S0PGICOB09I001 {

    /**
     * These two field names become the top-level JSON keys; PayGateway finds the data part by
     * searching the body for "rqs_data", so renaming this field breaks that lookup.
     */
    private RqsHdr rqs_hdr = new RqsHdr();
    private RqsData rqs_data = new RqsData();

    public RqsHdr getRqs_hdr() { return rqs_hdr; }
    public RqsData getRqs_data() { return rqs_data; }

    public static class RqsHdr {
        private String tr_cd, scrn_id, nocer_tr_yn, rqs_trm_dscd;

        public void setTr_cd(String tr_cd) { this.tr_cd = tr_cd; }
        public void setScrn_id(String scrn_id) { this.scrn_id = scrn_id; }
        public void setNocer_tr_yn(String nocer_tr_yn) { this.nocer_tr_yn = nocer_tr_yn; }
        public void setRqs_trm_dscd(String rqs_trm_dscd) { this.rqs_trm_dscd = rqs_trm_dscd; }
    }

    public static class RqsData {
        /**
         * The capitalised names are kept because they are the JSON keys. PayGateway checks four of
         * them: TrackII must be a 15- or 16-digit Luhn-valid number, '=', two digits, then a month
         * from 01 to 12. Installment must be 00, 02 to 24, or 95. Amount must be digits, not all
         * zeros. pg_mrst_id must not be empty.
         */
        private String TrackII, Installment, InterestType, Amount, pg_mrst_id, ord_no, ord_ps_nm, ord_prd_code;
        private String Passwd, IdNum, AuthType, MPIPositionType, MPIReUseType, Eml;

        public void setTrackII(String trackII) { TrackII = trackII; }
        public void setInstallment(String installment) { Installment = installment; }
        public void setInterestType(String interestType) { InterestType = interestType; }
        public void setAmount(String amount) { Amount = amount; }
        public void setPg_mrst_id(String pg_mrst_id) { this.pg_mrst_id = pg_mrst_id; }
        public void setOrd_no(String ord_no) { this.ord_no = ord_no; }
        public void setOrd_ps_nm(String ord_ps_nm) { this.ord_ps_nm = ord_ps_nm; }
        public void setOrd_prd_code(String ord_prd_code) { this.ord_prd_code = ord_prd_code; }
        public void setPasswd(String passwd) { Passwd = passwd; }
        public void setIdNum(String idNum) { IdNum = idNum; }
        public void setAuthType(String authType) { AuthType = authType; }
        public void setMPIPositionType(String MPIPositionType) { this.MPIPositionType = MPIPositionType; }
        public void setMPIReUseType(String MPIReUseType) { this.MPIReUseType = MPIReUseType; }
        public void setEml(String eml) { Eml = eml; }
    }
}
