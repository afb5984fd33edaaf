/*
 * Holds one transport order as a plain mutable bean: customer details, two coordinate pairs with
 * their addresses and extra text, a price and a distance, status and order-type codes with
 * matching text, and driver and type ids. Each field has a setter that stores its value unchanged
 * and a getter that returns it; nothing is computed or validated, and instances share no state.
 */
package com.bralarel.nowcandriver.model;

public class Order {
    /**
     * status and jenis_order are bare int codes; their meaning comes from outside this class, and
     * the matching *_teks strings are set separately.
     */
    private int order_transport_id, user_id, status, jenis_order, driver_type_id, driver_id;
    /**
     * Coordinates come in pairs, lat_awal with lng_awal and lat_tujuan with lng_tujuan; each pair
     * must be set together to describe one point, and all read 0.0 until set. harga and jarak are
     * doubles stored without rounding.
     */
    private double lat_awal, lng_awal, lat_tujuan, lng_tujuan, harga, jarak;
    /**
     * Every String here stays null until set, so display code reading an unset order gets null,
     * not an empty string.
     */
    private String nama, no_handphone, alamat_awal, alamat_tujuan, keterangan_awal, keterangan_tujuan, note, status_teks, jenis_order_teks, profilepic_customer;

    public void setOrderTransportId(int orderTransportId) {
        this.order_transport_id = orderTransportId;
    }

    public int getOrderTransportId() {
        return order_transport_id;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public int getUserId() {
        return user_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getNama() {
        return nama;
    }

    public void setNoHandphone(String noHandphone) {
        this.no_handphone = noHandphone;
    }

    public String getNoHandphone() {
        return no_handphone;
    }

    public void setLatAwal(double latAwal) {
        this.lat_awal = latAwal;
    }

    public double getLatAwal() {
        return lat_awal;
    }

    public void setLngAwal(double lngAwal) {
        this.lng_awal = lngAwal;
    }

    public double getLngAwal() {
        return lng_awal;
    }

    public void setLatTujuan(double latTujuan) {
        this.lat_tujuan = latTujuan;
    }

    public double getLatTujuan() {
        return lat_tujuan;
    }

    public void setLngTujuan(double lngTujuan) {
        this.lng_tujuan = lngTujuan;
    }

    public double getLngTujuan() {
        return lng_tujuan;
    }

    public void setHarga(double harga) {
        this.harga = harga;
    }

    public double getHarga() {
        return harga;
    }

    public void setJarak(double jarak) {
        this.jarak = jarak;
    }

    public double getJarak() {
        return jarak;
    }

    public void setAlamatAwal(String alamatAwal) {
        this.alamat_awal = alamatAwal;
    }

    public String getAlamatAwal() {
        return alamat_awal;
    }

    public void setAlamatTujuan(String alamatTujuan) {
        this.alamat_tujuan = alamatTujuan;
    }

    public String getAlamatTujuan() {
        return alamat_tujuan;
    }

    public void setKeteranganAwal(String keteranganAwal) {
        this.keterangan_awal = keteranganAwal;
    }

    public String getKeteranganAwal() {
        return keterangan_awal;
    }

    public void setKeteranganTujuan(String keteranganTujuan) {
        this.keterangan_tujuan = keteranganTujuan;
    }

    public String getKeteranganTujuan() {
        return keterangan_tujuan;
    }

    /**
     * Setting the type code does not update jenis_order_teks; both have to be set to stay in step.
     */
    public void setJenisOrder(int jenisOrder) {
        this.jenis_order = jenisOrder;
    }

    public int getJenisOrder() {
        return jenis_order;
    }

    public void setDriverId(int driverId) {
        this.driver_id = driverId;
    }

    public int getDriverId() {
        return driver_id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    /**
     * Likewise, status_teks is independent of the int status and is not derived from it.
     */
    public void setStatusTeks(String statusTeks) {
        this.status_teks = statusTeks;
    }

    public String getStatusTeks() {
        return status_teks;
    }

    public void setDriverTypeId(int driverTypeId) {
        this.driver_type_id = driverTypeId;
    }

    public int getDriverTypeId() {
        return driver_type_id;
    }

    public void setJenisOrderTeks(String jenisOrderTeks) {

        this.jenis_order_teks = jenisOrderTeks;
    }

    public String getJenisOrderTeks() {

        return jenis_order_teks;
    }

    /**
     * These accessors keep the underscore in their names, unlike the camel-case pairs above, so
     * calls must use exactly getProfilepic_customer and setProfilepic_customer.
     */
    public String getProfilepic_customer() {
        return profilepic_customer;
    }

    public void setProfilepic_customer(String profilepic_customer) {
        this.profilepic_customer = profilepic_customer;
    }
}
