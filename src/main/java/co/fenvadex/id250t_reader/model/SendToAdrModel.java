/*
 * Mutable pair of a list position and one address string.
 */
package co.fenvadex.id250t_reader.model;

/**
 * A mail recipient and its row number.
 */
public class SendToAdrModel {
    public int no = 0;
    public String mail_adress = "";
}
