/*
 * Copies a SharedPreferences instance, a Context and a WhiteListService client into the matching
 * fields of an existing DownloadService. The factory and constructor only keep the providers. Each
 * injectMembers call pulls one fresh value from each provider, so sharing between services depends
 * on each provider's scope.
 */
package it.ixdevex.timcheckapp.service;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;
import it.ixdevex.timcheckapp.network.WhiteListService;

public final class DownloadServiceMembersInjector implements MembersInjector<DownloadService> {
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<Context> contextProvider;
  private final Provider<WhiteListService> serviceProvider;

  public DownloadServiceMembersInjector(Provider<SharedPreferences> prefsProvider, 
      Provider<Context> contextProvider, Provider<WhiteListService> serviceProvider) {  
    // Null checks happen only with assertions enabled; without them a null provider fails later,
    // inside injectMembers.
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;  
    assert contextProvider != null;
    this.contextProvider = contextProvider;  
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;  
  }

  public static MembersInjector<DownloadService> create(Provider<SharedPreferences> prefsProvider, 
      Provider<Context> contextProvider, Provider<WhiteListService> serviceProvider) {  
    return new DownloadServiceMembersInjector(prefsProvider, contextProvider, serviceProvider);
  }

  @Override
  public void injectMembers(DownloadService instance) {
    // A null target throws before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If a provider throws, the fields assigned before it keep their new values.
    instance.preferences = prefsProvider.get();
    instance.context = contextProvider.get();
    instance.remoteClient = serviceProvider.get();
  }
}
