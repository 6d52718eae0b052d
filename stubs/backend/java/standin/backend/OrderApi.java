package standin.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend routes of the user's charge and booking orders (none at the seed).
 */
class OrderApi {

    private final StandInBackend backend;
    private final State state;

    OrderApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
    }

    void register() {
        backend.route("/app/app/order/getUserNotOverOrder", this::notOverOrders);
    }

    /**
     * APIForOkhttp.getNoFinishCharge (FragmentCharge on start): JSON {}, token header.
     * JsonNoFinishCharge reads "data" as a list of {orderNo, orderType, receiveFlag}.
     */
    private Reply notOverOrders(Request r) {
        State.User u = r.requireUser();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (State.Order o : state.openOrdersOf(u.id)) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("orderNo", o.orderNo);
            m.put("orderType", o.orderType);
            m.put("receiveFlag", o.receiveFlag);
            list.add(m);
        }
        r.note = list.size() + " open orders";
        return Reply.ok(list);
    }
}
