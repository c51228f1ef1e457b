/*
 * Builds and hands out the SDK's shared managers and per-call services for one Application, as the
 * AppServices implementation. The constructor only assigns one Lazy wrapper per dependency, whose
 * create() body builds it, and then configures Logger from the game settings; other objects are
 * built when a getter reaches Lazy.get(). Billing and subscription back ends are picked inside
 * create() by Capabilities.isMockApiEnabled(): a mock or empty implementation when it is true, and
 * one built on GoogleBillingManager when it is false. The create...() methods put together a new
 * service on every call from those shared objects. The current Activity sits in a mutable field
 * that setCurrentActivity writes and activityProvider reads on demand.
 */
package com.jaldavan.npf.sdk.internal.impl;

import android.app.Activity;
import android.app.Application;

import com.jaldavan.npf.sdk.audit.AuditService;
import com.jaldavan.npf.sdk.core.AppServices;
import com.jaldavan.npf.sdk.core.network.codec.ResponseCodec;
import com.jaldavan.npf.sdk.core.network.identity.IdentifierFactory;
import com.jaldavan.npf.sdk.json.TimeoutPolicy;
import com.jaldavan.npf.sdk.util.Lazy;
import com.jaldavan.npf.sdk.util.Logger;
import com.jaldavan.npf.sdk.domain.ErrorFactory;
import com.jaldavan.npf.sdk.domain.controller.SubscriptionControllerImpl;
import com.jaldavan.npf.sdk.domain.repository.ApiClient;
import com.jaldavan.npf.sdk.domain.repository.ConsumerApi;
import com.jaldavan.npf.sdk.domain.repository.InappConsumeHandler;
import com.jaldavan.npf.sdk.domain.repository.OwnershipProvider;
import com.jaldavan.npf.sdk.domain.repository.ProductDetailsApi;
import com.jaldavan.npf.sdk.domain.repository.ProductProvider;
import com.jaldavan.npf.sdk.domain.repository.ProductQueryApi;
import com.jaldavan.npf.sdk.domain.repository.PurchaseHistoryApi;
import com.jaldavan.npf.sdk.domain.repository.PurchaseServiceApi;
import com.jaldavan.npf.sdk.domain.repository.RestorerApi;
import com.jaldavan.npf.sdk.domain.repository.SubscriptionRestoreHandler;
import com.jaldavan.npf.sdk.domain.repository.SubscriptionService2;
import com.jaldavan.npf.sdk.domain.service.AuditServiceImpl;
import com.jaldavan.npf.sdk.domain.service.LinkedAccountServiceImpl;
import com.jaldavan.npf.sdk.domain.service.PromoCodeServiceImpl;
import com.jaldavan.npf.sdk.domain.service.SubscriptionServiceImpl;
import com.jaldavan.npf.sdk.domain.service.VirtualCurrencyServiceImpl;
import com.jaldavan.npf.sdk.infrastructure.api.BaaSApi;
import com.jaldavan.npf.sdk.infrastructure.api.ProductResponseAdapter;
import com.jaldavan.npf.sdk.infrastructure.api.PromoCodeApi;
import com.jaldavan.npf.sdk.infrastructure.api.PurchaseCoordinator;
import com.jaldavan.npf.sdk.infrastructure.helper.AuthRequestFactory;
import com.jaldavan.npf.sdk.infrastructure.helper.ConsumeRequestFactory;
import com.jaldavan.npf.sdk.infrastructure.helper.ErrorReporter;
import com.jaldavan.npf.sdk.infrastructure.helper.SubscriptionRequestFactory;
import com.jaldavan.npf.sdk.infrastructure.mapper.InappConfigReader;
import com.jaldavan.npf.sdk.infrastructure.mapper.InappResponseReader;
import com.jaldavan.npf.sdk.infrastructure.mapper.ProductConfigReader;
import com.jaldavan.npf.sdk.infrastructure.mapper.ProductErrorParser;
import com.jaldavan.npf.sdk.infrastructure.mapper.ProductRequestBuilder;
import com.jaldavan.npf.sdk.infrastructure.mapper.ProductResponseParser;
import com.jaldavan.npf.sdk.infrastructure.mapper.ProductResponseReader;
import com.jaldavan.npf.sdk.infrastructure.mapper.SubsConfigReader;
import com.jaldavan.npf.sdk.infrastructure.mapper.SubsRequestBuilder;
import com.jaldavan.npf.sdk.infrastructure.mapper.SubsResponseParser;
import com.jaldavan.npf.sdk.infrastructure.mapper.SubsResponseReader;
import com.jaldavan.npf.sdk.infrastructure.repository.Api;
import com.jaldavan.npf.sdk.billing.promo.ApiBundleSource;
import com.jaldavan.npf.sdk.billing.promo.ApiCurrencyInfoSource;
import com.jaldavan.npf.sdk.billing.promo.EmptyPromoCodeService;
import com.jaldavan.npf.sdk.billing.promo.EmptyTransactionSource;
import com.jaldavan.npf.sdk.infrastructure.repository.GoogleBundleSource;
import com.jaldavan.npf.sdk.billing.promo.GooglePurchaseService;
import com.jaldavan.npf.sdk.billing.promo.GoogleSubscriptionProvider;
import com.jaldavan.npf.sdk.billing.promo.GoogleUnprocessedPurchaseChecker;
import com.jaldavan.npf.sdk.billing.promo.MockOwnershipProvider;
import com.jaldavan.npf.sdk.billing.promo.MockPurchaseService;
import com.jaldavan.npf.sdk.billing.promo.MockSubscriptionProvider;
import com.jaldavan.npf.sdk.billing.promo.MockSubscriptionService;
import com.jaldavan.npf.sdk.billing.promo.MockUnprocessedPurchaseChecker;
import com.jaldavan.npf.sdk.billing.promo.OwnershipUpdater;
import com.jaldavan.npf.sdk.billing.promo.ProductQueryService;
import com.jaldavan.npf.sdk.billing.promo.GooglePromoCodeService;
import com.jaldavan.npf.sdk.billing.promo.RestorerService;
import com.jaldavan.npf.sdk.billing.promo.SubscriptionPurchaseManager;
import com.jaldavan.npf.sdk.billing.promo.SubscriptionServiceV2;
import com.jaldavan.npf.sdk.billing.promo.TransactionStore;
import com.jaldavan.npf.sdk.billing.promo.UnprocessedPurchaseChecker;
import com.jaldavan.npf.sdk.billing.promo.VirtualCurrencyWalletProvider;
import com.jaldavan.npf.sdk.internal.billing.GoogleBillingManager;
import com.jaldavan.npf.sdk.internal.billing.InappBillingConfig;
import com.jaldavan.npf.sdk.internal.billing.InappPurchaseMapper;
import com.jaldavan.npf.sdk.internal.billing.SubscriptionErrorFactory;
import com.jaldavan.npf.sdk.internal.model.Capabilities;
import com.jaldavan.npf.sdk.internal.model.UserInfo;
import com.jaldavan.npf.sdk.internal.web.WebCache;
import com.jaldavan.npf.sdk.promo.PromoCodeService;
import com.jaldavan.npf.sdk.subscription.SubscriptionController;
import com.jaldavan.npf.sdk.subscription.SubscriptionService;
import com.jaldavan.npf.sdk.user.LinkedAccountService;
import com.jaldavan.npf.sdk.vcm.VirtualCurrencyService;

import kotlin.jvm.functions.Function0;

/**
 * Owns core managers instantiation
 * <p>
 * Be aware to create managers lazily
 */
public class AppServicesImpl implements AppServices {

    /**
     * Never null, because the constructor rejects a null Application before storing it. Create()
     * bodies use it directly or through getApplicationContext(), depending on what each
     * collaborator asks for.
     */
    private final Application application;
    /**
     * The only non-final field. It starts null and is replaced by setCurrentActivity, so a
     * consumer reading it through activityProvider sees the latest value, or null if no Activity
     * has been set yet.
     */
    private Activity currentActivity;

    /**
     * One supplier instance shared with ProductQueryService, SubscriptionPurchaseManager and
     * SubscriptionControllerImpl. It reads currentActivity on every invoke instead of capturing a
     * value, so those objects never hold a stale Activity from construction time.
     */
    private final Function0<Activity> activityProvider;

    /**
     * Each Lazy field below carries a create() body. Its getter returns the object through get(),
     * so that body runs when get() is first reached rather than in the constructor. How often
     * create() runs across repeated get() calls is decided by Lazy.
     */
    private final Lazy<Api> apiClient;
    private final Lazy<NpfSdkService> preferences;
    private final Lazy<MemoryCache> cache;
    private final Lazy<AccountStore> accountStore;
    private final Lazy<AccountManager> accountManager;
    private final Lazy<ConfigStore> config;
    private final Lazy<SessionManager> sessionManager;
    private final Lazy<UserInfo> userInfo;
    /**
     * Besides Logger setup, Capabilities supplies isMockApiEnabled(), getEnvironment() and
     * getAppId(), which almost every billing and subscription create() body reads. Building any of
     * those objects therefore also reaches this field.
     */
    private final Lazy<Capabilities> gameSettings;
    private final Lazy<ConnectivityMonitor> connectivity;
    private final Lazy<AnalyticsLogger> analytics;
    private final Lazy<TimerService> timer;
    private final Lazy<WebCache> webCache;
    /**
     * Built from resolved values rather than Lazy wrappers, so creating the hub pulls in most of
     * the account and settings objects above.
     */
    private final Lazy<SubscriptionHub> subscriptionHub;

    /**
     * These six in-app fields, purchaseService through productDetails, are the billing
     * collaborators handed to VirtualCurrencyServiceImpl. Four of them always build their object
     * through a ProductResponseAdapter factory, and consumer does so only outside mock mode.
     */
    private final Lazy<PurchaseServiceApi> purchaseService;
    private final Lazy<PurchaseHistoryApi> purchaseHistory;

    private final Lazy<ProductQueryApi> productQuery;

    private final Lazy<ConsumerApi> consumer;

    private final Lazy<RestorerApi> restorer;

    private final Lazy<ProductDetailsApi> productDetails;

    /**
     * The five subscription fields, subscriptionDetails through subscriptionRestore, feed
     * SubscriptionServiceImpl. Field and getter names do not line up: subscriptionDetails is
     * returned by getSubscriptionQuery(), subscriptionQuery by getSubscriptionRestore(), and
     * subscriptionRestore by getSubscriptionRestoreApi().
     */
    private final Lazy<OwnershipProvider> subscriptionDetails;
    private final Lazy<ProductProvider> subscriptionPurchase;
    private final Lazy<SubscriptionService2> subscriptionHistory;
    private final Lazy<com.jaldavan.npf.sdk.domain.repository.PurchaseService> subscriptionQuery;
    private final Lazy<SubscriptionRestoreHandler> subscriptionRestore;

    /**
     * Returned by getInappConsumer() and passed on to PromoCodeServiceImpl by
     * createPromoCodeService().
     */
    private final Lazy<InappConsumeHandler> inappConsumer;

    /**
     * Assigns activityProvider and every Lazy wrapper, then configures Logger with gameSettings'
     * logging mode and level, so Capabilities is built and initialized during construction. The
     * anonymous create() bodies read fields such as config and gameSettings when they run, not
     * when they are written. That is why accountManager can refer to config, which is assigned
     * further down. A get() on any wrapper placed before its assignment would hit a null field.
     */
    public AppServicesImpl(Application application) {
        // A null Application fails fast with an IllegalArgumentException that carries no message,
        // before any field is assigned.
        if (application == null) {
            throw new IllegalArgumentException();
        }
        this.application = application;

        // Delegates to getCurrentActivity(), so each invoke returns whatever setCurrentActivity
        // stored last.
        activityProvider = new Function0<Activity>() {
            @Override
            public Activity invoke() {
                return getCurrentActivity();
            }
        };

        // Api receives NpfSdkService and AccountStore resolved through their getters, so the first
        // getApiClient() also calls preferences.get() and accountStore.get(). Each Api gets a
        // fresh ErrorFactory, the same pattern every other block follows.
        apiClient = new Lazy<Api>() {
            @Override
            protected Api create() {
                return new Api(getPreferences(), getAccountStore(), new ErrorFactory());
            }
        };

        preferences = new Lazy<NpfSdkService>() {
            @Override
            protected NpfSdkService create() {
                // Uses the constructor's application argument, which the anonymous class captures.
                // The null check above guarantees it is non-null here.
                return new NpfSdkService(application, new ErrorFactory());
            }
        };

        cache = new Lazy<MemoryCache>() {
            @Override
            protected MemoryCache create() {
                return new MemoryCache();
            }
        };

        accountStore = new Lazy<AccountStore>() {
            @Override
            protected AccountStore create() {
                return new AccountStore(new ErrorFactory());
            }
        };

        // Receives the Lazy wrappers preferences, accountStore, gameSettings and userInfo
        // themselves, not their values. AccountManager therefore decides when to call get() on
        // them, and creating it does not by itself build those four.
        accountManager = new Lazy<AccountManager>() {

            // Reads config.get() on every call. Each AuthRequestFactory made here wraps whatever
            // the config wrapper returns at that moment, not at the time accountManager was
            // created.
            private AuthRequestFactory createAuthRequestFactory() {
                return new AuthRequestFactory(config.get());
            }

            @Override
            protected AccountManager create() {
                // The PurchaseCoordinator gets ResponseCodec encode and decode as method
                // references, preferences::get as a supplier of NpfSdkService, a new
                // TimeoutPolicy, and a lambda over createAuthRequestFactory(). Preferences and the
                // auth factory are therefore looked up only when the coordinator calls those
                // suppliers.
                return new AccountManager(
                        application,
                        preferences,
                        accountStore,
                        gameSettings,
                        userInfo,
                        new PurchaseCoordinator(
                                ResponseCodec::encode,
                                ResponseCodec::decode,
                                preferences::get,
                                new TimeoutPolicy(),
                                () -> createAuthRequestFactory(),
                                new ErrorFactory()),
                        new ErrorFactory());
            }
        };

        config = new Lazy<ConfigStore>() {
            @Override
            protected ConfigStore create() {
                return new ConfigStore(new ErrorFactory());
            }
        };

        sessionManager = new Lazy<SessionManager>() {
            @Override
            protected SessionManager create() {
                return new SessionManager(new ErrorFactory());
            }
        };

        userInfo = new Lazy<UserInfo>() {
            @Override
            protected UserInfo create() {
                return new UserInfo();
            }
        };

        // Capabilities is the settings source for the mock-mode checks in the billing blocks. It
        // is also read by the constructor's Logger step, so it is the one wrapper whose get() runs
        // during construction.
        gameSettings = new Lazy<Capabilities>() {
            @Override
            protected Capabilities create() {
                Capabilities capabilities = new Capabilities();
                // initialize(application) runs before the instance is returned, so every caller of
                // getGameSettings() receives an initialized Capabilities.
                capabilities.initialize(application);
                return capabilities;
            }
        };

        connectivity = new Lazy<ConnectivityMonitor>() {
            @Override
            protected ConnectivityMonitor create() {
                return new ConnectivityMonitor(new ErrorFactory());
            }
        };

        analytics = new Lazy<AnalyticsLogger>() {
            @Override
            protected AnalyticsLogger create() {
                return new AnalyticsLogger(new ErrorFactory());
            }
        };

        timer = new Lazy<TimerService>() {
            @Override
            protected TimerService create() {
                return new TimerService(new ErrorFactory());
            }
        };

        webCache = new Lazy<WebCache>() {
            @Override
            protected WebCache create() {
                return new WebCache();
            }
        };

        subscriptionHub = new Lazy<SubscriptionHub>() {

            // Same deferred config lookup as in accountManager. This block keeps its own helper,
            // so the two coordinators build separate AuthRequestFactory instances.
            private AuthRequestFactory createAuthRequestFactory() {
                return new AuthRequestFactory(config.get());
            }

            @Override
            protected SubscriptionHub create() {
                // Unlike accountManager, this passes resolved values from the getters, so creating
                // the hub also reaches UserInfo, Capabilities, NpfSdkService (twice, for device
                // and SDK info), AccountStore, AccountManager and MemoryCache. It builds its own
                // SessionFactory and PurchaseCoordinator, separate from the one in accountManager.
                return new SubscriptionHub(
                        getUserInfo(),
                        getGameSettings(),
                        getPreferences().getDeviceInfo(),
                        getPreferences().getSdkInfo(),
                        getAccountStore(),
                        getAccountManager(),
                        getCache(),
                        new SessionFactory(
                                getAccountStore(),
                                getUserInfo(),
                                getGameSettings(),
                                IdentifierFactory.getInstance(),
                                new ErrorFactory()),
                        new PurchaseCoordinator(
                                ResponseCodec::encode,
                                ResponseCodec::decode,
                                preferences::get,
                                new TimeoutPolicy(),
                                () -> createAuthRequestFactory(),
                                new ErrorFactory()),
                        new ErrorFactory());
            }
        };

        // The branch is taken once, when create() runs. With isMockApiEnabled() true, the result
        // is an ApiBundleSource fed only by an adapter factory. With it false, the first
        // getPurchaseService() returns a GoogleBundleSource that also gets an ErrorReporter, the
        // application context and an 'inapp' GoogleBillingManager factory, and no ApiBundleSource
        // is built.
        this.purchaseService = new Lazy<PurchaseServiceApi>() {
            @Override
            protected PurchaseServiceApi create() {
                if (getGameSettings().isMockApiEnabled()) {
                    // The adapter is passed as a Function0 rather than an instance, so the
                    // consumer decides when, and how many times, to build one.
                    return new ApiBundleSource(new Function0<ProductResponseAdapter>() {
                        @Override
                        public ProductResponseAdapter invoke() {
                            // Each invoke builds a new ProductResponseAdapter from six new
                            // collaborators. It reads environment and appId from Capabilities at
                            // invoke time, not when create() ran.
                            ProductResponseAdapter adapter = new ProductResponseAdapter(
                                    new ProductRequestBuilder(),
                                    new ProductResponseParser(),
                                    new ProductErrorParser(),
                                    new ProductResponseReader(),
                                    new ProductConfigReader(),
                                    new ErrorFactory());
                            // configure runs before the adapter is returned, so callers of the
                            // factory never receive an adapter missing its environment and appId.
                            adapter.configure(
                                    getGameSettings().getEnvironment(),
                                    getGameSettings().getAppId()
                            );
                            return adapter;
                        }
                    });
                } else {
                    // ErrorReporter wraps config.get(), so this branch resolves config as soon as
                    // create() runs, while the adapter and billing manager wait for their
                    // factories.
                    return new GoogleBundleSource(
                            new ErrorReporter(config.get()),
                            application.getApplicationContext(),
                            new Function0<ProductResponseAdapter>() {
                                @Override
                                public ProductResponseAdapter invoke() {
                                    ProductResponseAdapter adapter = new ProductResponseAdapter(
                                            new ProductRequestBuilder(),
                                            new ProductResponseParser(),
                                            new ProductErrorParser(),
                                            new ProductResponseReader(),
                                            new ProductConfigReader(),
                                            new ErrorFactory());
                                    adapter.configure(
                                            getGameSettings().getEnvironment(),
                                            getGameSettings().getAppId()
                                    );
                                    return adapter;
                                }
                            },
                            new Function0<GoogleBillingManager>() {
                                @Override
                                public GoogleBillingManager invoke() {
                                    // The 'inapp' type string is paired with InappBillingConfig.
                                    // The subscription blocks pass 'subs' with
                                    // SubscriptionErrorFactory, and inappConsumer passes 'inapp'
                                    // with InappPurchaseMapper. Each invoke returns a new manager.
                                    return new GoogleBillingManager(
                                            "inapp",
                                            new InappBillingConfig()
                                    );
                                }
                            }
                    );

                }
            }
        };

        this.purchaseHistory = new Lazy<PurchaseHistoryApi>() {
            @Override
            protected PurchaseHistoryApi create() {
                // No mock branch here: ApiCurrencyInfoSource is returned whatever
                // isMockApiEnabled() says, and receives only an adapter factory.
                return new ApiCurrencyInfoSource(new Function0<ProductResponseAdapter>() {
                    @Override
                    public ProductResponseAdapter invoke() {
                        ProductResponseAdapter adapter = new ProductResponseAdapter(
                                new ProductRequestBuilder(),
                                new ProductResponseParser(),
                                new ProductErrorParser(),
                                new ProductResponseReader(),
                                new ProductConfigReader(),
                                new ErrorFactory());
                        adapter.configure(
                                getGameSettings().getEnvironment(),
                                getGameSettings().getAppId()
                        );
                        return adapter;
                    }
                });
            }
        };

        this.productQuery = new Lazy<ProductQueryApi>() {
            @Override
            protected ProductQueryApi create() {
                // Mock mode gives SubscriptionServiceV2, which gets settings, an adapter factory
                // and a new TransactionStore but no Activity or billing manager. Otherwise
                // ProductQueryService also receives the Application, activityProvider and an
                // 'inapp' GoogleBillingManager factory. In both branches the TransactionStore is a
                // new instance, separate from the one inappConsumer creates.
                if (getGameSettings().isMockApiEnabled()) {
                    return new SubscriptionServiceV2(
                            new ErrorReporter(config.get()),
                            getGameSettings(),
                            new Function0<ProductResponseAdapter>() {
                                @Override
                                public ProductResponseAdapter invoke() {
                                    // Same adapter recipe as in purchaseService; it is repeated in
                                    // every in-app block rather than shared, so a change to it
                                    // must be made in each copy.
                                    ProductResponseAdapter adapter = new ProductResponseAdapter(
                                            new ProductRequestBuilder(),
                                            new ProductResponseParser(),
                                            new ProductErrorParser(),
                                            new ProductResponseReader(),
                                            new ProductConfigReader(),
                                            new ErrorFactory());
                                    adapter.configure(
                                            getGameSettings().getEnvironment(),
                                            getGameSettings().getAppId()
                                    );
                                    return adapter;
                                }
                            },
                            new TransactionStore(application),
                            new ErrorFactory()
                    );
                } else {
                    // ProductQueryService is the only in-app collaborator given activityProvider.
                    // It reads the current Activity only when it invokes the supplier, so
                    // setCurrentActivity may run after this object is created.
                    return new ProductQueryService(
                            new ErrorReporter(config.get()),
                            application,
                            activityProvider,
                            getGameSettings(),
                            new Function0<ProductResponseAdapter>() {
                                @Override
                                public ProductResponseAdapter invoke() {
                                    ProductResponseAdapter adapter = new ProductResponseAdapter(
                                            new ProductRequestBuilder(),
                                            new ProductResponseParser(),
                                            new ProductErrorParser(),
                                            new ProductResponseReader(),
                                            new ProductConfigReader(),
                                            new ErrorFactory());
                                    adapter.configure(
                                            getGameSettings().getEnvironment(),
                                            getGameSettings().getAppId()
                                    );
                                    return adapter;
                                }
                            },
                            new TransactionStore(application),
                            new Function0<GoogleBillingManager>() {
                                @Override
                                public GoogleBillingManager invoke() {
                                    return new GoogleBillingManager(
                                            "inapp",
                                            new InappBillingConfig()
                                    );
                                }
                            },
                            new ErrorFactory()
                    );
                }
            }
        };

        this.consumer = new Lazy<ConsumerApi>() {
            @Override
            protected ConsumerApi create() {
                // With mock mode on, getConsumer() returns EmptyTransactionSource, built with no
                // arguments, so no adapter or billing manager exists on that path. With it off,
                // UnprocessedPurchaseChecker receives the ErrorReporter, context, settings and
                // both factories.
                if (getGameSettings().isMockApiEnabled()) {
                    return new EmptyTransactionSource();
                } else {
                    return new UnprocessedPurchaseChecker(
                            new ErrorReporter(config.get()),
                            application.getApplicationContext(),
                            getGameSettings(),
                            new Function0<ProductResponseAdapter>() {
                                @Override
                                public ProductResponseAdapter invoke() {
                                    ProductResponseAdapter adapter = new ProductResponseAdapter(
                                            new ProductRequestBuilder(),
                                            new ProductResponseParser(),
                                            new ProductErrorParser(),
                                            new ProductResponseReader(),
                                            new ProductConfigReader(),
                                            new ErrorFactory());
                                    adapter.configure(
                                            getGameSettings().getEnvironment(),
                                            getGameSettings().getAppId()
                                    );
                                    return adapter;
                                }
                            },
                            new Function0<GoogleBillingManager>() {
                                @Override
                                public GoogleBillingManager invoke() {
                                    return new GoogleBillingManager(
                                            "inapp",
                                            new InappBillingConfig()
                                    );
                                }
                            }
                    );
                }
            }
        };

        this.restorer = new Lazy<RestorerApi>() {
            @Override
            protected RestorerApi create() {
                // Always VirtualCurrencyWalletProvider over an adapter factory, whatever the mock
                // setting is, even though the field and its interface are named for restoring.
                return new VirtualCurrencyWalletProvider(new Function0<ProductResponseAdapter>() {
                    @Override
                    public ProductResponseAdapter invoke() {
                        ProductResponseAdapter adapter = new ProductResponseAdapter(
                                new ProductRequestBuilder(),
                                new ProductResponseParser(),
                                new ProductErrorParser(),
                                new ProductResponseReader(),
                                new ProductConfigReader(),
                                new ErrorFactory());
                        adapter.configure(
                                getGameSettings().getEnvironment(),
                                getGameSettings().getAppId()
                        );
                        return adapter;
                    }
                });
            }
        };

        this.productDetails = new Lazy<ProductDetailsApi>() {
            @Override
            protected ProductDetailsApi create() {
                // Always RestorerService, the only adapter-only block that also takes an
                // ErrorFactory. Like purchaseHistory and restorer, it has no mock branch.
                return new RestorerService(new Function0<ProductResponseAdapter>() {
                    @Override
                    public ProductResponseAdapter invoke() {
                        ProductResponseAdapter adapter = new ProductResponseAdapter(
                                new ProductRequestBuilder(),
                                new ProductResponseParser(),
                                new ProductErrorParser(),
                                new ProductResponseReader(),
                                new ProductConfigReader(),
                                new ErrorFactory());
                        adapter.configure(
                                getGameSettings().getEnvironment(),
                                getGameSettings().getAppId()
                        );
                        return adapter;
                    }
                }, new ErrorFactory());
            }
        };

        this.subscriptionDetails = new Lazy<OwnershipProvider>() {
            @Override
            protected OwnershipProvider create() {
                // Subscription blocks use BaaSApi factories in place of ProductResponseAdapter. In
                // mock mode, MockOwnershipProvider gets only that factory. Otherwise
                // OwnershipUpdater also gets a SubscriptionRequestFactory over config.get(), the
                // application context and a 'subs' billing manager factory.
                if (getGameSettings().isMockApiEnabled()) {
                    return new MockOwnershipProvider(new Function0<BaaSApi>() {
                        @Override
                        public BaaSApi invoke() {
                            // SubsRequestBuilder is handed isMockApiEnabled() as read when invoke
                            // runs. That is a second read of the flag, separate from the branch
                            // test in create(), so on this path it receives the setting's current
                            // value, not a fixed true.
                            BaaSApi api = new BaaSApi(
                                    new SubsRequestBuilder(getGameSettings().isMockApiEnabled()),
                                    new SubsResponseParser(),
                                    new SubsConfigReader(),
                                    new SubsResponseReader(),
                                    new ErrorFactory());
                            // Configured with environment and appId before being returned, the
                            // same order the adapter factories follow.
                            api.configure(
                                    getGameSettings().getEnvironment(),
                                    getGameSettings().getAppId()
                            );
                            return api;
                        }
                    });
                } else {
                    return new OwnershipUpdater(
                            new SubscriptionRequestFactory(config.get()),
                            application.getApplicationContext(),
                            new Function0<BaaSApi>() {
                                @Override
                                public BaaSApi invoke() {
                                    // The flag is read again on invoke here too. With an unchanged
                                    // setting, SubsRequestBuilder receives false on this non-mock
                                    // path and true on the mock path above.
                                    BaaSApi api = new BaaSApi(
                                            new SubsRequestBuilder(getGameSettings().isMockApiEnabled()),
                                            new SubsResponseParser(),
                                            new SubsConfigReader(),
                                            new SubsResponseReader(),
                                            new ErrorFactory());
                                    api.configure(
                                            getGameSettings().getEnvironment(),
                                            getGameSettings().getAppId()
                                    );
                                    return api;
                                }
                            },
                            new Function0<GoogleBillingManager>() {
                                @Override
                                public GoogleBillingManager invoke() {
                                    return new GoogleBillingManager(
                                            "subs",
                                            new SubscriptionErrorFactory()
                                    );
                                }
                            }
                    );
                }
            }
        };

        this.subscriptionPurchase = new Lazy<ProductProvider>() {
            @Override
            protected ProductProvider create() {
                // Mirrors subscriptionDetails: MockSubscriptionProvider with only a BaaSApi
                // factory in mock mode, otherwise GoogleSubscriptionProvider with a request
                // factory, context, BaaSApi factory and 'subs' billing factory. Returned by
                // getSubscriptionPurchase().
                if (getGameSettings().isMockApiEnabled()) {
                    return new MockSubscriptionProvider(new Function0<BaaSApi>() {
                        @Override
                        public BaaSApi invoke() {
                            BaaSApi api = new BaaSApi(
                                    new SubsRequestBuilder(getGameSettings().isMockApiEnabled()),
                                    new SubsResponseParser(),
                                    new SubsConfigReader(),
                                    new SubsResponseReader(),
                                    new ErrorFactory());
                            api.configure(
                                    getGameSettings().getEnvironment(),
                                    getGameSettings().getAppId()
                            );
                            return api;
                        }
                    });
                } else {
                    return new GoogleSubscriptionProvider(
                            new SubscriptionRequestFactory(config.get()),
                            application.getApplicationContext(),
                            new Function0<BaaSApi>() {
                                @Override
                                public BaaSApi invoke() {
                                    BaaSApi api = new BaaSApi(
                                            new SubsRequestBuilder(getGameSettings().isMockApiEnabled()),
                                            new SubsResponseParser(),
                                            new SubsConfigReader(),
                                            new SubsResponseReader(),
                                            new ErrorFactory());
                                    api.configure(
                                            getGameSettings().getEnvironment(),
                                            getGameSettings().getAppId()
                                    );
                                    return api;
                                }
                            },
                            new Function0<GoogleBillingManager>() {
                                @Override
                                public GoogleBillingManager invoke() {
                                    return new GoogleBillingManager(
                                            "subs",
                                            new SubscriptionErrorFactory()
                                    );
                                }
                            }
                    );
                }
            }
        };

        this.subscriptionHistory = new Lazy<SubscriptionService2>() {
            @Override
            protected SubscriptionService2 create() {
                // The only subscription block whose non-mock object, SubscriptionPurchaseManager,
                // gets activityProvider, along with an ErrorFactory. MockSubscriptionService
                // receives just the BaaSApi factory. Returned by getSubscriptionHistory().
                if (getGameSettings().isMockApiEnabled()) {
                    return new MockSubscriptionService(
                            new Function0<BaaSApi>() {
                                @Override
                                public BaaSApi invoke() {
                                    BaaSApi api = new BaaSApi(
                                            new SubsRequestBuilder(getGameSettings().isMockApiEnabled()),
                                            new SubsResponseParser(),
                                            new SubsConfigReader(),
                                            new SubsResponseReader(),
                                            new ErrorFactory());
                                    api.configure(
                                            getGameSettings().getEnvironment(),
                                            getGameSettings().getAppId()
                                    );
                                    return api;
                                }
                            }
                    );
                } else {
                    return new SubscriptionPurchaseManager(
                            new SubscriptionRequestFactory(config.get()),
                            activityProvider,
                            application.getApplicationContext(),
                            new Function0<BaaSApi>() {
                                @Override
                                public BaaSApi invoke() {
                                    BaaSApi api = new BaaSApi(
                                            new SubsRequestBuilder(getGameSettings().isMockApiEnabled()),
                                            new SubsResponseParser(),
                                            new SubsConfigReader(),
                                            new SubsResponseReader(),
                                            new ErrorFactory());
                                    api.configure(
                                            getGameSettings().getEnvironment(),
                                            getGameSettings().getAppId()
                                    );
                                    return api;
                                }
                            },
                            new Function0<GoogleBillingManager>() {
                                @Override
                                public GoogleBillingManager invoke() {
                                    return new GoogleBillingManager(
                                            "subs",
                                            new SubscriptionErrorFactory()
                                    );
                                }
                            },
                            new ErrorFactory()
                    );
                }
            }
        };

        // Holds the domain.repository PurchaseService, written fully qualified, and is returned by
        // getSubscriptionRestore(). Mock mode gives MockPurchaseService with a BaaSApi factory and
        // ErrorFactory. Otherwise GooglePurchaseService gets the request factory, context, BaaSApi
        // factory and 'subs' billing factory.
        this.subscriptionQuery = new Lazy<com.jaldavan.npf.sdk.domain.repository.PurchaseService>() {
            @Override
            protected com.jaldavan.npf.sdk.domain.repository.PurchaseService create() {
                if (getGameSettings().isMockApiEnabled()) {
                    return new MockPurchaseService(
                            new Function0<BaaSApi>() {
                                @Override
                                public BaaSApi invoke() {
                                    BaaSApi api = new BaaSApi(
                                            new SubsRequestBuilder(getGameSettings().isMockApiEnabled()),
                                            new SubsResponseParser(),
                                            new SubsConfigReader(),
                                            new SubsResponseReader(),
                                            new ErrorFactory());
                                    api.configure(
                                            getGameSettings().getEnvironment(),
                                            getGameSettings().getAppId()
                                    );
                                    return api;
                                }
                            },
                            new ErrorFactory()
                    );
                } else {
                    return new GooglePurchaseService(
                            new SubscriptionRequestFactory(config.get()),
                            application.getApplicationContext(),
                            new Function0<BaaSApi>() {
                                @Override
                                public BaaSApi invoke() {
                                    BaaSApi api = new BaaSApi(
                                            new SubsRequestBuilder(getGameSettings().isMockApiEnabled()),
                                            new SubsResponseParser(),
                                            new SubsConfigReader(),
                                            new SubsResponseReader(),
                                            new ErrorFactory());
                                    api.configure(
                                            getGameSettings().getEnvironment(),
                                            getGameSettings().getAppId()
                                    );
                                    return api;
                                }
                            }, new Function0<GoogleBillingManager>() {
                        @Override
                        public GoogleBillingManager invoke() {
                            return new GoogleBillingManager(
                                    "subs",
                                    new SubscriptionErrorFactory()
                            );
                        }
                    },
                            new ErrorFactory()
                    );
                }
            }
        };

        this.subscriptionRestore = new Lazy<SubscriptionRestoreHandler>() {
            @Override
            protected SubscriptionRestoreHandler create() {
                // Mock mode gives a no-argument MockUnprocessedPurchaseChecker. The Google path
                // needs no BaaSApi, only a SubscriptionRequestFactory over config, the context and
                // a 'subs' billing factory. Returned by getSubscriptionRestoreApi().
                if (getGameSettings().isMockApiEnabled()) {
                    return new MockUnprocessedPurchaseChecker();
                } else {
                    return new GoogleUnprocessedPurchaseChecker(
                            new SubscriptionRequestFactory(config.get()),
                            application.getApplicationContext(),
                            new Function0<GoogleBillingManager>() {
                                @Override
                                public GoogleBillingManager invoke() {
                                    return new GoogleBillingManager(
                                            "subs",
                                            new SubscriptionErrorFactory()
                                    );
                                }
                            }
                    );
                }
            }
        };

        this.inappConsumer = new Lazy<InappConsumeHandler>() {
            @Override
            protected InappConsumeHandler create() {
                // Mock mode gives EmptyPromoCodeService. Otherwise GooglePromoCodeService gets a
                // ConsumeRequestFactory over config.get(), the Application itself rather than its
                // context, settings, a PromoCodeApi factory, an 'inapp' billing factory built with
                // InappPurchaseMapper, and a new TransactionStore.
                if (getGameSettings().isMockApiEnabled()) {
                    return new EmptyPromoCodeService();
                } else {
                    return new GooglePromoCodeService(
                            new ConsumeRequestFactory(config.get()),
                            application,
                            getGameSettings(),
                            new Function0<PromoCodeApi>() {
                                @Override
                                public PromoCodeApi invoke() {
                                    // PromoCodeApi is built from the in-app config and response
                                    // readers plus ErrorFactory, with no request builder. It is
                                    // configured with environment and appId, as the other API
                                    // factories are.
                                    PromoCodeApi api = new PromoCodeApi(
                                            new InappConfigReader(),
                                            new InappResponseReader(),
                                            new ErrorFactory()
                                    );
                                    api.configure(
                                            getGameSettings().getEnvironment(),
                                            getGameSettings().getAppId()
                                    );
                                    return api;
                                }
                            },
                            new Function0<GoogleBillingManager>() {
                                @Override
                                public GoogleBillingManager invoke() {
                                    return new GoogleBillingManager(
                                            "inapp",
                                            new InappPurchaseMapper()
                                    );
                                }
                            },
                            new TransactionStore(application),
                            new ErrorFactory()
                    );
                }
            }
        };

        // configure the logger
        Logger.configure(gameSettings.get().getLoggingMode(), gameSettings.get().getLoggingLevel());
    }

    /**
     * Private; activityProvider is its caller, so outside code reaches the Activity only through
     * that supplier.
     */
    private Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Declared to return ApiClient while the wrapper holds Api, so the Api built above is handed
     * out through the ApiClient type.
     */
    public ApiClient getApiClient() {
        return apiClient.get();
    }

    /**
     * Returns the same supplier every time, not a snapshot: invoking it later yields whatever
     * Activity is current then.
     */
    public Function0<Activity> getActivityProvider() {
        return activityProvider;
    }

    /**
     * Mock or Google-backed, as chosen when productQuery's create() ran. It is also passed to
     * VirtualCurrencyServiceImpl as that service's fifth argument.
     */
    public ProductQueryApi getProductQuery() {
        return productQuery.get();
    }

    /**
     * Returns the PurchaseService held in subscriptionQuery, not the subscriptionRestore field.
     * SubscriptionServiceImpl receives it as its fifth argument.
     */
    public com.jaldavan.npf.sdk.domain.repository.PurchaseService getSubscriptionRestore() {
        return subscriptionQuery.get();
    }

    /**
     * Used by createPromoCodeService(); in mock mode it yields EmptyPromoCodeService.
     */
    public InappConsumeHandler getInappConsumer() {
        return inappConsumer.get();
    }

    /**
     * Builds a new VirtualCurrencyServiceImpl on every call. Each call goes through get() on
     * AccountManager, the API client, all six in-app billing wrappers and MemoryCache, so any of
     * those whose create() has not run yet runs now, reading the mock setting at that moment.
     */
    @Override
    public VirtualCurrencyService createVirtualCurrencyService() {
        return new VirtualCurrencyServiceImpl(
                getAccountManager(),
                getApiClient(),
                getPurchaseService(),
                getPurchaseHistory(),
                getProductQuery(),
                getConsumer(),
                getRestorer(),
                getProductDetails(),
                getCache(),
                new ErrorFactory()
        );
    }

    @Override
    public Application getApplication() {
        return application;
    }

    /**
     * Backed by a SessionManager created with only an ErrorFactory.
     */
    @Override
    public SessionManager getSessionManager() {
        return sessionManager.get();
    }

    /**
     * Overwrites the field with no other side effect. Passing null clears it, after which
     * activityProvider returns null until another Activity is set.
     */
    @Override
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Each call builds a new LinkedAccountServiceImpl and a new SessionFactory. The three
     * linked-account methods differ only in the first string, here 'facebookAccount'.
     */
    @Override
    public LinkedAccountService createFacebookAccountService() {
        return new LinkedAccountServiceImpl(
                "facebookAccount",
                getAccountStore(),
                getAccountManager(),
                getAnalytics(),
                getUserInfo(),
                getGameSettings(),
                getPreferences().getDeviceInfo(),
                getPreferences().getSdkInfo(),
                getApiClient(),
                new SessionFactory(
                        getAccountStore(),
                        getUserInfo(),
                        getGameSettings(),
                        IdentifierFactory.getInstance(),
                        new ErrorFactory()),
                new ErrorFactory());
    }

    /**
     * Identical to createFacebookAccountService() apart from the 'googleAccount' string.
     */
    @Override
    public LinkedAccountService createGoogleAccountService() {
        return new LinkedAccountServiceImpl(
                "googleAccount",
                getAccountStore(),
                getAccountManager(),
                getAnalytics(),
                getUserInfo(),
                getGameSettings(),
                getPreferences().getDeviceInfo(),
                getPreferences().getSdkInfo(),
                getApiClient(),
                new SessionFactory(
                        getAccountStore(),
                        getUserInfo(),
                        getGameSettings(),
                        IdentifierFactory.getInstance(),
                        new ErrorFactory()),
                new ErrorFactory());
    }

    /**
     * Identical to the other two linked-account methods apart from the 'appleAccount' string.
     */
    @Override
    public LinkedAccountService createAppleAccountService() {
        return new LinkedAccountServiceImpl(
                "appleAccount",
                getAccountStore(),
                getAccountManager(),
                getAnalytics(),
                getUserInfo(),
                getGameSettings(),
                getPreferences().getDeviceInfo(),
                getPreferences().getSdkInfo(),
                getApiClient(),
                new SessionFactory(
                        getAccountStore(),
                        getUserInfo(),
                        getGameSettings(),
                        IdentifierFactory.getInstance(),
                        new ErrorFactory()),
                new ErrorFactory());
    }

    @Override
    public PromoCodeService createPromoCodeService() {
        // In mock mode the promo code service receives EmptyPromoCodeService as its consume
        // handler. Otherwise it receives GooglePromoCodeService.
        return new PromoCodeServiceImpl(getApiClient(), getInappConsumer());
    }

    @Override
    public AuditService createAuditService() {
        // Passes the preferences and accountStore wrappers rather than their values, as
        // accountManager's create() does, so this call does not itself run their get().
        return new AuditServiceImpl(preferences, accountStore, new ErrorFactory());
    }

    @Override
    public SubscriptionController createSubscriptionController() {
        // Shares the single activityProvider and the settings. The controller reads the current
        // Activity later, through the supplier.
        return new SubscriptionControllerImpl(getActivityProvider(), getGameSettings());
    }

    @Override
    public SubscriptionService createSubscriptionService() {
        // The arguments map to fields whose names differ from the getters: getSubscriptionQuery()
        // supplies subscriptionDetails, getSubscriptionRestore() supplies subscriptionQuery, and
        // getSubscriptionRestoreApi() supplies subscriptionRestore. The fields behind
        // getSubscriptionPurchase() and getSubscriptionHistory() match their names. A new service
        // is built on each call.
        return new SubscriptionServiceImpl(
                getApiClient(),
                getSubscriptionPurchase(),
                getSubscriptionHistory(),
                getSubscriptionQuery(),
                getSubscriptionRestore(),
                getSubscriptionRestoreApi());
    }

    /**
     * Also the accessor the create() bodies call for isMockApiEnabled(), environment and appId.
     */
    @Override
    public Capabilities getGameSettings() {
        return gameSettings.get();
    }

    @Override
    public ConnectivityMonitor getConnectivity() {
        return connectivity.get();
    }

    @Override
    public AnalyticsLogger getAnalytics() {
        return analytics.get();
    }

    @Override
    public TimerService getTimer() {
        return timer.get();
    }

    @Override
    public WebCache getWebCache() {
        return webCache.get();
    }

    @Override
    public MemoryCache getCache() {
        return cache.get();
    }

    @Override
    public AccountManager getAccountManager() {
        return accountManager.get();
    }

    @Override
    public AccountStore getAccountStore() {
        return accountStore.get();
    }

    @Override
    public ConfigStore getConfig() {
        return config.get();
    }

    @Override
    public NpfSdkService getPreferences() {
        return preferences.get();
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo.get();
    }

    @Override
    public SubscriptionHub getSubscriptionHub() {
        return subscriptionHub.get();
    }

    /**
     * Returns the OwnershipProvider held in subscriptionDetails, either MockOwnershipProvider or
     * OwnershipUpdater.
     */
    public OwnershipProvider getSubscriptionQuery() {
        return subscriptionDetails.get();
    }

    /**
     * Returns MockSubscriptionProvider or GoogleSubscriptionProvider, depending on the flag when
     * create() ran.
     */
    public ProductProvider getSubscriptionPurchase() {
        return subscriptionPurchase.get();
    }

    /**
     * Returns MockSubscriptionService or the Activity-using SubscriptionPurchaseManager.
     */
    public SubscriptionService2 getSubscriptionHistory() {
        return subscriptionHistory.get();
    }

    /**
     * Returns the SubscriptionRestoreHandler from the subscriptionRestore field.
     * SubscriptionServiceImpl receives it as its last argument.
     */
    public SubscriptionRestoreHandler getSubscriptionRestoreApi() {
        return subscriptionRestore.get();
    }

    /**
     * Returns ApiBundleSource in mock mode, GoogleBundleSource otherwise.
     */
    public PurchaseServiceApi getPurchaseService() {
        return purchaseService.get();
    }

    /**
     * Always ApiCurrencyInfoSource; there is no mock branch.
     */
    public PurchaseHistoryApi getPurchaseHistory() {
        return purchaseHistory.get();
    }

    /**
     * Always RestorerService.
     */
    public ProductDetailsApi getProductDetails() {
        return productDetails.get();
    }

    /**
     * Returns EmptyTransactionSource in mock mode, UnprocessedPurchaseChecker otherwise.
     */
    public ConsumerApi getConsumer() {
        return consumer.get();
    }

    /**
     * Always VirtualCurrencyWalletProvider.
     */
    public RestorerApi getRestorer() {
        return restorer.get();
    }
}
