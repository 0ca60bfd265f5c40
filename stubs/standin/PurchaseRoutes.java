/*
 * Stand-in: the platform's purchase API (PURCHASE_API_URL purchase/...) and purchase pages
 * (PURCHASE_URL coin/...). In-app billing: the coin products on sale, a credit opened per product
 * (its purchaseId becomes the Google developer payload) and settled once with the Google purchase
 * data whose payload and product match (409 after). Web item payment: a payment is registered, and
 * executed only when its transaction page is posted to, which sends the browser to the payment's
 * finishPageUrl. The caller is the user the sign-in routes issued its "Authorization: OAuth ..."
 * token to; any other token is refused. A settlement is credited only with purchase data whose
 * signature is the one the billing stand-in made for it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.arnx.jsonic.JSON;

public final class PurchaseRoutes implements StandInServer.Routes {

    /** Where PURCHASE_API_URL + "purchase/" and PURCHASE_URL + "coin/" point. */
    static final String API = "/purchase-api/purchase/", PAGES = "/purchase/coin/";

    /** Coin packs on sale. */
    static final List<String> PRODUCTS = Arrays.asList("coin100", "coin500", "coin1000", "coin3000");

    /** Open credits: purchaseId to {productId, user, orderId once settled}. */
    private static final Map<String, Map<String, String>> CREDITS = new LinkedHashMap<String, Map<String, String>>();
    private static final Map<String, Map<String, Object>> PAYMENTS = new LinkedHashMap<String, Map<String, Object>>();
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** Google order ids of the settled credits, in order. */
    public static synchronized List<String> settledOrders() {
        List<String> orders = new ArrayList<String>();
        for (Map<String, String> c : CREDITS.values()) {
            if (c.get("orderId") != null) orders.add(c.get("orderId"));
        }
        return orders;
    }

    @Override
    public void register(HttpServer server) {
        server.createContext(API, ex -> {
            synchronized (PurchaseRoutes.class) {
                try {
                    api(ex);
                } catch (RuntimeException e) {
                    StandInServer.json(ex, 400, JSON.encode(error(String.valueOf(e))));
                }
            }
        });
        server.createContext(PAGES, ex -> {
            synchronized (PurchaseRoutes.class) {
                page(ex);
            }
        });
    }

    private static void api(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = SigninRoutes.tokenUser(ex);
        if (user == null) {
            StandInServer.json(ex, 401, "{\"status\":401,\"code\":\"auth.invalidToken\",\"error\":\"no valid access token\"}");
            return;
        }
        String[] seg = ex.getRequestURI().getPath().substring(API.length()).split("/");
        String id = seg.length > 1 ? seg[1] : null;
        boolean post = "POST".equals(ex.getRequestMethod());
        if ("giabProduct".equals(seg[0]) && id == null) {
            StandInServer.json(ex, 200, JSON.encode(PRODUCTS));
        } else if ("giabCredit".equals(seg[0]) && post && id == null) {
            String productId = (String) body(ex).get("productId");
            if (!PRODUCTS.contains(productId)) {
                StandInServer.json(ex, 400, JSON.encode(error("unknown product: " + productId)));
                return;
            }
            String purchaseId = "p" + SEQ.incrementAndGet() + "-" + Math.abs(user.hashCode());
            Map<String, String> credit = new LinkedHashMap<String, String>();
            credit.put("productId", productId);
            credit.put("user", user);
            CREDITS.put(purchaseId, credit);
            StandInServer.json(ex, 200, "{\"purchaseId\":" + JSON.encode(purchaseId) + "}");
        } else if ("giabCredit".equals(seg[0]) && post) {
            Map<String, String> credit = CREDITS.get(id);
            Map<String, Object> settlement = body(ex);
            String purchaseData = (String) settlement.get("inappPurchaseData");
            Map<?, ?> data = JSON.decode(purchaseData);
            if (credit == null || !credit.get("user").equals(user)) {
                StandInServer.json(ex, 404, JSON.encode(error("no credit " + id)));
            } else if (credit.get("orderId") != null) {
                StandInServer.json(ex, 409, JSON.encode(error("already credited: " + id)));
            } else if (!BillingStandIn.signature(purchaseData).equals(settlement.get("inappDataSignature"))) {
                StandInServer.json(ex, 400, JSON.encode(error("purchase data not signed by the billing service: " + id)));
            } else if (!id.equals(data.get("developerPayload")) || !credit.get("productId").equals(data.get("productId"))) {
                StandInServer.json(ex, 400, JSON.encode(error("purchase data does not match credit " + id)));
            } else {
                credit.put("orderId", (String) data.get("orderId"));
                StandInServer.json(ex, 200, "null");
            }
        } else if ("payment".equals(seg[0]) && post && id == null) {
            Map<String, Object> payment = new LinkedHashMap<String, Object>(body(ex));
            String paymentId = "pay" + SEQ.incrementAndGet();
            payment.put("id", paymentId);
            payment.put("userId", user);
            payment.put("appId", auth.substring(auth.lastIndexOf('_') + 1));
            payment.put("status", 0);
            payment.put("transactionUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + PAGES + "payment/" + paymentId);
            payment.put("orderedTime", System.currentTimeMillis());
            PAYMENTS.put(paymentId, payment);
            StandInServer.json(ex, 200, JSON.encode(payment));
        } else if ("payment".equals(seg[0]) && PAYMENTS.containsKey(id)) {
            StandInServer.json(ex, 200, JSON.encode(PAYMENTS.get(id)));
        } else {
            StandInServer.json(ex, 404, JSON.encode(error("no such resource")));
        }
    }

    /** The purchase pages; the in-app pages call the app's "android" script interface. */
    private static void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PAGES.length());
        StringBuilder html = new StringBuilder("<html><body>");
        if (path.equals("giab/selectAmount")) {
            for (String sku : PRODUCTS) {
                html.append("<button onclick=\"android.purchase('").append(sku).append("')\">").append(sku).append("</button>");
            }
            html.append("<button onclick=\"android.purchaseClose()\">close</button>");
        } else if (path.equals("giab/completePurchase")) {
            html.append("<button onclick=\"android.purchaseClose()\">OK</button>");
        } else if (path.startsWith("payment/") && PAYMENTS.containsKey(path.substring(8))) {
            Map<String, Object> payment = PAYMENTS.get(path.substring(8));
            if ("POST".equals(ex.getRequestMethod())) {
                payment.put("status", 1);
                payment.put("executedTime", System.currentTimeMillis());
                StandInServer.redirect(ex, (String) payment.get("finishPageUrl"));
                return;
            }
            html.append("<form method=\"post\"><input type=\"submit\" value=\"pay\"></form>");
        } else if (path.equals("selectPaymentMethod")) {
            if ("POST".equals(ex.getRequestMethod())) {
                StandInServer.redirect(ex, "completePurchase");
                return;
            }
            html.append("<form method=\"post\"><input type=\"submit\" value=\"pay\"></form><a href=\"cancelPurchase\">cancel</a>");
        } else if (!path.matches("(complete|error|cancel)Purchase")) {
            StandInServer.send(ex, 404, "text/html", new byte[0]);
            return;
        }
        StandInServer.send(ex, 200, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(HttpExchange ex) throws IOException {
        return (Map<String, Object>) JSON.decode(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("error", message);
        return e;
    }
}
