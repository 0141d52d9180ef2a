/*
 * Holds orderSonDTOs, a list of OrderSonDTOsBean entries, and implements Parcelable so it can
 * travel in a Bundle or Intent. OrderSonDTOsBean does its own parcelling: writeToParcel writes its
 * twenty fields in one fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order with matching types.
 */
package com.qs10000.jls.yz.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.qs10000.jls.yz.base.BaseBean;

import java.util.List;

public class OrderQRBean extends BaseBean<OrderQRBean> implements Parcelable {




    public List<OrderSonDTOsBean> orderSonDTOs;


    protected OrderQRBean(Parcel in) {

    }

    /**
     * Android looks up a Parcelable's static CREATOR to rebuild instances from a Parcel; newArray
     * supplies typed arrays when parcelled arrays are read.
     */
    public static final Creator<OrderQRBean> CREATOR = new Creator<OrderQRBean>() {
        @Override
        public OrderQRBean createFromParcel(Parcel in) {
            return new OrderQRBean(in);
        }

        @Override
        public OrderQRBean[] newArray(int size) {
            return new OrderQRBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }

    /**
     * Static nested, so it can declare its own static CREATOR and be built from a Parcel without
     * an OrderQRBean instance.
     */
    public static class OrderSonDTOsBean implements Parcelable {

        public String deliverymanId;
        public String orderStatus;
        public String orderType;
        public String arriveYzId;
        public long creationTime;
        public String addresserId;
        public String mainOrderId;
        public String yzEarning;
        public int yzNo;
        public String shippingAddress;
        public String shippingAddressDetail;
        public String shipAddress;
        public String shipAddressDetail;
        public String goodsInfoId;

        public String sonOrderId;

        public String antipateArriveTime;
        public long antipateArriveTimes;



        public String goodsImg;


        public String bgmFlag;


        /**
         * A Parcel stores values without names, so each read must match writeToParcel in position
         * and type: strings with readString, antipateArriveTimes and creationTime with readLong,
         * yzNo with readInt. Reading antipateFetchTime before antipateArriveTimes, for example,
         * would take a string where a long was written and shift every later field.
         */
        protected OrderSonDTOsBean(Parcel in) {

            addresserId = in.readString();
            antipateArriveTime = in.readString();
            antipateArriveTimes = in.readLong();
            antipateFetchTime = in.readString();

            arriveYzId = in.readString();
            creationTime = in.readLong();
            deliverymanId = in.readString();
            goodsInfoId = in.readString();
            mainOrderId = in.readString();
            orderStatus = in.readString();
            orderType = in.readString();
            shipAddress = in.readString();
            shipAddressDetail = in.readString();
            shippingAddress = in.readString();
            shippingAddressDetail = in.readString();
            sonOrderId = in.readString();
            yzEarning = in.readString();
            yzNo = in.readInt();
            goodsImg = in.readString();

            bgmFlag = in.readString();
        }

        public static final Creator<OrderSonDTOsBean> CREATOR = new Creator<OrderSonDTOsBean>() {
            @Override
            public OrderSonDTOsBean createFromParcel(Parcel in) {
                return new OrderSonDTOsBean(in);
            }

            @Override
            public OrderSonDTOsBean[] newArray(int size) {
                return new OrderSonDTOsBean[size];
            }
        };

        /**
         * Zero means the parcelled contents hold no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes all twenty fields; a new field needs a write here and a read at the same position
         * in the constructor.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(addresserId);
            parcel.writeString(antipateArriveTime);
            parcel.writeLong(antipateArriveTimes);
            parcel.writeString(antipateFetchTime);

            parcel.writeString(arriveYzId);
            parcel.writeLong(creationTime);
            parcel.writeString(deliverymanId);
            parcel.writeString(goodsInfoId);
            parcel.writeString(mainOrderId);
            parcel.writeString(orderStatus);
            parcel.writeString(orderType);
            parcel.writeString(shipAddress);
            parcel.writeString(shipAddressDetail);
            parcel.writeString(shippingAddress);
            parcel.writeString(shippingAddressDetail);
            parcel.writeString(sonOrderId);
            parcel.writeString(yzEarning);
            parcel.writeInt(yzNo);
            parcel.writeString(goodsImg);

            parcel.writeString(bgmFlag);

        }
        /**
         * Declared last, but its parcel position is fourth, right after antipateArriveTimes,
         * because writeToParcel and the constructor fix the layout, not declaration order.
         */
        public String antipateFetchTime;

    }
}
