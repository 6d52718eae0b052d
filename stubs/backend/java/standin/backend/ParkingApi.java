package standin.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend route of parking bills. A car parks at its gun from the start of its charge
 * until the gun is hung back (ChargeApi.plug, the device's part); then the parking is billed by the
 * station tariff's parking terms: the charging time is free when chargingFree is 1, freeTime more
 * minutes are free, and each unitTime minutes begun beyond them costs unitPrice yuan. The fee is
 * debited from the balance when it covers it (paid), else the bill stays unpaid. Kept on the
 * charge's State.Order (leftAt, parkingFee, parkingPaid).
 */
class ParkingApi {

    private final StandInBackend backend;
    private final State state;

    ParkingApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
    }

    void register() {
        backend.route("/app/app/order/parking/list", this::list);
    }

    /** The cars at a pile's gun leave now: the ended charges there whose car was still parked are billed. */
    static void leave(State s, State.Pile pile, int gunNo, long now) {
        for (State.Order o : s.orders) {
            if (o.orderType != 1 || !o.over || o.endStatus != 2 || o.leftAt != 0 || o.pileId != pile.id || o.gunNo != gunNo) continue;
            o.leftAt = now;
            State.Parking terms = s.tariff(s.station(o.stationId).tariffId).parking;
            if (terms == null) continue;
            long from = terms.chargingFree == 1 ? o.endedAt : o.startedAt;
            long beyond = now - from - terms.freeTime * 60000L;
            if (beyond <= 0 || terms.unitTime <= 0) continue;
            long units = (beyond + terms.unitTime * 60000L - 1) / (terms.unitTime * 60000L);
            o.parkingFee = units * terms.unitPrice;
            State.User u = s.userById(o.userId);
            if (u.balance >= o.parkingFee) {
                u.balance = ChargeApi.round2(u.balance - o.parkingFee);
                o.parkingPaid = true;
            }
        }
    }

    /**
     * APIForOkhttp.getParkList: JSON {current, size}, token header. JsonParkList reads data.records
     * (actualAmount, payStatus 0 unpaid / 1 paid, uploadStartTime, uploadEndTime, orderNo), the
     * user's parking bills newest first.
     */
    private Reply list(Request r) {
        State.User u = r.requireUser();
        List<State.Order> mine = new ArrayList<State.Order>(state.orders);
        Collections.reverse(mine);
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        for (State.Order o : mine) {
            if (o.userId != u.id || o.parkingFee <= 0) continue;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("orderNo", "TC" + o.orderNo.replaceFirst("^CD", ""));
            m.put("chargeOrderNo", o.orderNo);
            m.put("actualAmount", o.parkingFee);
            m.put("payStatus", o.parkingPaid ? 1 : 0);
            m.put("uploadStartTime", ChargeApi.format(o.startedAt, "yyyy-MM-dd HH:mm:ss"));
            m.put("uploadEndTime", ChargeApi.format(o.leftAt, "yyyy-MM-dd HH:mm:ss"));
            records.add(m);
        }
        r.note = records.size() + " parking bills";
        return Reply.page(r, records);
    }
}
